/*
 * Replacement for the game's recharge server (http://pay.example:8091/gameoss/user_recharge.jsp),
 * which can't be had here: an HTTP server on a free port of 127.0.0.1 that keeps and prints each
 * report and answers {"code":0}, or {"code":1} for a report without a userId.
 * useAsProxy() points the JVM's http.proxyHost and http.proxyPort at it.
 */
package gameoss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RechargeServer implements HttpHandler
{
	public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<Map<String, String>>();
	private final HttpServer server;

	public RechargeServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gameoss/user_recharge.jsp", this);
		server.start();
	}

	public void useAsProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> report = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				report.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
		}
		System.out.println("recharge report: " + report);
		reports.add(report);
		String userId = report.get("userId");
		byte[] body = ("{\"code\":" + (userId == null || userId.isEmpty() ? 1 : 0) + "}").getBytes("utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
