/*
 * Stand-in for the config server, which can't be had here: a small JDK HTTP server for the README's
 * example. It answers a GET with the file DIR/<lan>.json for the request's lan parameter, else
 * DIR/default.json, else 404.
 * Run: java stubs/ConfigServer.java PORT DIR
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String lan = query == null ? "" : query.replaceAll("^(?:.*&)?lan=([^&]*).*$|.*", "$1");
			Path file = dir.resolve(lan + ".json");
			if (lan.isEmpty() || !Files.isRegularFile(file)) {
				file = dir.resolve("default.json");
			}
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Config server on http://127.0.0.1:" + args[0] + "/, files from " + dir);
	}
}
