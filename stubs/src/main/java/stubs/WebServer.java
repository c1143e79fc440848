// Stand-in for the web hosts that HeadHunter fetches from (its update file and Vault's download).
// It answers a GET with the file at the request's path under its folder (stubs/web unless given), else 404.
// The stand-in Minecraft server reaches it as its proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class WebServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/web"));
	}

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// The host is ignored, so every site's files share one folder, keyed by path alone.
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
