/*
 * Stand-in for the log collection server, which can't be had here. It takes POST
 * /VaccineLogCollection/Log.jsp with the form fields unique, type, value and time, appends each
 * record as one line to the file named at start, and answers 200.
 *
 * Run: java stubs/LogServer.java <record file> [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LogServer {
	public static void main(String[] args) throws IOException {
		String recordFile = args[0];
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9753;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/VaccineLogCollection/Log.jsp", (HttpExchange exchange) -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					form.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
			String record = form.get("unique") + "," + form.get("type") + "," + form.get("value") + "," + form.get("time");
			synchronized (LogServer.class) {
				try (Writer out = new FileWriter(recordFile, StandardCharsets.UTF_8, true)) {
					out.write(record + "\n");
				}
			}
			System.out.println("log " + record);
			byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
		System.out.println("log server listening on port " + port);
	}
}
