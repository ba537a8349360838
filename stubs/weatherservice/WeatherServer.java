/*
 * Stand-in for the weather service, which cannot be reached here: a small HTTP server on a loopback
 * port that answers the service's current weather (.../weather), daily forecast (.../forecast/daily)
 * and city search by name prefix (.../find) under any base path. Its cities come from a data file,
 * one a line:
 *   name,country,temp,temp_min,temp_max,humidity,wind,description,icon,sunrise,sunset,days
 * sunrise and sunset are HH:mm in UTC; days lists "temperature/icon" pairs, one a forecast day, taken
 * in turn for as many days as are asked. Each reply is composed from the row and the clock.
 * By itself: java -cp target/classes weatherservice.WeatherServer PORT FILE
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherServer implements HttpHandler {
	private static final String WEATHER = "{\"cod\":200,\"name\":\"%s\",\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
			+ "\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"humidity\":%s},\"wind\":{\"speed\":%s},"
			+ "\"weather\":[{\"description\":\"%s\",\"icon\":\"%s\"}]}";
	private static final String DAY = "{\"dt\":%d,\"temp\":{\"day\":%s},\"weather\":[{\"icon\":\"%s\"}]}";
	private static final String PLACE = "{\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}";
	private final List<String[]> cities = new ArrayList<String[]>();

	/**
	 * Serves the cities of the data file on 127.0.0.1 at the port (0 takes a free one).
	 */
	public static HttpServer start(int port, File data) throws IOException {
		WeatherServer service = new WeatherServer();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				service.cities.add(line.split(","));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("weather service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// units is never read, so values go out as stored in the file. The real service converts
		// them by units, and gives Kelvin when units is missing.
		String q = parameter(exchange, "q", "");
		String[] city = find(q);
		long now = System.currentTimeMillis() / 1000;
		long today = now - now % 86400;
		if (path.endsWith("/find")) {
			List<String> places = new ArrayList<String>();
			for (String[] row : cities) {
				if (!q.trim().isEmpty() && plain(row[0]).startsWith(plain(q))) {
					places.add(String.format(PLACE, row[0], row[1]));
				}
			}
			reply(exchange, 200, "{\"cod\":\"200\",\"count\":" + places.size() + ",\"list\":" + places + "}");
		} else if (city == null) {
			reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
		} else if (path.endsWith("/weather")) {
			reply(exchange, 200, String.format(WEATHER, city[0], now, city[1], today + seconds(city[9]), today + seconds(city[10]),
					city[2], city[3], city[4], city[5], city[6], city[7], city[8]));
		} else if (path.endsWith("/forecast/daily")) {
			String[] days = city[11].trim().split("\\s+");
			List<String> list = new ArrayList<String>();
			int count = Integer.parseInt(parameter(exchange, "cnt", "7"));
			for (int i = 0; i < count; i++) {
				String[] day = days[i % days.length].split("/");
				list.add(String.format(DAY, today + i * 86400L + 43200, day[0], day[1]));
			}
			reply(exchange, 200, "{\"cod\":\"200\",\"cnt\":" + count + ",\"list\":" + list + "}");
		} else {
			reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"not found\"}");
		}
	}

	/**
	 * The row whose name matches q without regard to case or surrounding spaces, and whose country
	 * matches the ",CC" that may follow it; null for none.
	 */
	private String[] find(String q) {
		String[] parts = q.split(",", 2);
		for (String[] row : cities) {
			if (!plain(parts[0]).isEmpty() && plain(row[0]).equals(plain(parts[0])) && (parts.length == 1 || plain(row[1]).equals(plain(parts[1])))) {
				return row;
			}
		}
		return null;
	}

	private static String plain(String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}

	private static long seconds(String time) {
		String[] parts = time.split(":");
		return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
	}

	private static String parameter(HttpExchange exchange, String name, String missing) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return missing;
	}

	private static void reply(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
