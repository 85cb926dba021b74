/*
 * A stand-in for the two address web services the app calls: the tracker service's
 * "ApiService?method=getPositionByMultiLbs" (GoomeGetAddress, through CoomixHttp) and "loc/json"
 * (GoogleGetAddress, through HttpComm). The app reaches it through the standard
 * http.proxyHost/http.proxyPort settings pointed at 127.0.0.1 and its port; the URLs in the code stay.
 * It computes each answer from two small invented tables beside it: cells.csv (mcc,mnc,lac,ci,lat,lng)
 * and places.csv (lat,lng,region,city,street,street_number). Its map has no datum shift, so the
 * calculated position is the original one, whatever mapType asks for.
 * As its own program (runs until killed): mvn -B compile && java -cp target/classes addressservice.AddressServer 8088
 * Tests start it in-process with start(0) and end it with stop().
 */
package addressservice;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressServer {
	/** The service's position for a cell it cannot place. */
	private static final double NO_LAT = 28, NO_LNG = 86;
	private static final List<String[]> CELLS = table("cells.csv");
	private static final List<String[]> PLACES = table("places.csv");
	private static HttpServer sServer = null;

	public static void main(String[] args) throws IOException {
		System.out.println("Address stand-in on 127.0.0.1:" + start(Integer.parseInt(args[0])));
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) and returns its port. */
	public static synchronized int start(int port) throws IOException {
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		sServer.createContext("/ApiService", AddressServer::position);
		sServer.createContext("/loc/json", AddressServer::address);
		sServer.start();
		return sServer.getAddress().getPort();
	}

	/** Stops the server start made last, if it runs. */
	public static synchronized void stop() {
		if (null != sServer) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** getPositionByMultiLbs: the serving cell's (or the given) position and its nearest place. */
	private static void position(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String json;
		try {
			if (!"getPositionByMultiLbs".equals(q.get("method"))) {
				throw new IllegalArgumentException("unknown method " + q.get("method"));
			}
			double lat = NO_LAT, lng = NO_LNG;
			String address = "";
			String lbs = q.get("lbs");
			if (null != lbs) {
				// "MCC,MNC;LAC,CI,RSSI[;LAC,CI,RSSI]...": the first LAC,CI is the serving cell
				String[] parts = lbs.split(";"), net = parts[0].split(","), cell = parts[1].split(",");
				String key = Integer.parseInt(net[0]) + "," + Integer.parseInt(net[1]) + ","
					+ Integer.parseInt(cell[0]) + "," + Integer.parseInt(cell[1]);
				for (String[] c : CELLS) {
					if (key.equals(c[0] + "," + c[1] + "," + c[2] + "," + c[3])) {
						lat = Double.parseDouble(c[4]);
						lng = Double.parseDouble(c[5]);
						address = goomeAddress(nearest(lat, lng));
					}
				}
			} else if (null != q.get("lat") && null != q.get("lng")) {
				lat = Double.parseDouble(q.get("lat"));
				lng = Double.parseDouble(q.get("lng"));
				address = goomeAddress(nearest(lat, lng));
			} else {
				throw new IllegalArgumentException("no lbs and no lat/lng");
			}
			json = "{\"address\":" + str(address) + ",\"originalLat\":" + lat + ",\"originalLng\":" + lng
				+ ",\"lat\":" + lat + ",\"lng\":" + lng + "}";
		} catch (RuntimeException e) {
			// the service reports a request it cannot read in its JSON
			json = "{\"error\":" + str(String.valueOf(e)) + "}";
		}
		send(ex, 200, json);
	}

	/** loc/json: the nearest place to the body's location, 400 when it has none. */
	private static void address(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Matcher lat = number("latitude", body), lng = number("longitude", body);
		if (!lat.find() || !lng.find()) {
			send(ex, 400, "{\"error\":\"no location\"}");
			return;
		}
		String[] p = nearest(Double.parseDouble(lat.group(1)), Double.parseDouble(lng.group(1)));
		send(ex, 200, "{\"location\":{\"address\":{\"region\":" + str(p[2]) + ",\"city\":" + str(p[3])
			+ ",\"street\":" + str(p[4]) + ",\"street_number\":" + str(p[5]) + "}}}");
	}

	private static String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] p : PLACES) {
			double dLat = Double.parseDouble(p[0]) - lat;
			double dLng = (Double.parseDouble(p[1]) - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < bestDistance) {
				bestDistance = dLat * dLat + dLng * dLng;
				best = p;
			}
		}
		return best;
	}

	private static String goomeAddress(String[] p) {
		return p[4] + " " + p[5] + ", " + p[3] + ", " + p[2];
	}

	private static Matcher number(String key, String json) {
		return Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.eE+-]+)").matcher(json);
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (null != raw) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String json) throws IOException {
		byte[] body = json.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A CSV table of this folder, without its header line. */
	private static List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(AddressServer.class.getResourceAsStream(name), UTF_8))) {
			in.readLine();
			for (String line; null != (line = in.readLine());) {
				if (!line.trim().isEmpty()) {
					rows.add(line.trim().split(","));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}
}
