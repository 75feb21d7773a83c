/*
 * Stand-in for the show-dates server behind SneakersWatchView.EVENTS_URL: serves
 * /scripts/shoeShow.php from a tab-separated file, read anew at each request.
 * Start: java stubs/server/ShoeShowServer.java PORT FILE
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ShoeShowServer
{
	public static HttpServer start(int port, Path file) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/scripts/shoeShow.php", exchange ->
		{
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
