/*
 * Runs an HTTP server on the loopback address that answers paths under /pixelart/ from a data
 * folder: register.php POSTs append each decoded regId to a shared synchronized list that
 * registrations returns, get_packages.php returns catalogue.json with {today+N} and {today-N}
 * turned into yyyy-MM-dd dates, and get_puzzles.php and images/ return matching files. Unknown
 * paths and missing files get 404.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the game's server: serves the package catalogue, each package's puzzles and each
 * package's image from a data folder, and takes the GCM registration that ServerUtilities posts.
 * In the catalogue, "{today+N}" / "{today-N}" become the date N days after / before today.
 * Run: java stubs/gameserver/GameServer.java PORT stubs/server-data
 */
public class GameServer {

	private static final List<String> registered = Collections.synchronizedList(new ArrayList<String>());
	private static final Pattern DAYS = Pattern.compile("\\{today([+-]\\d+)\\}");

	/** Starts the server on 127.0.0.1 (port 0 = a free port) and returns its base URL. */
	public static String start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pixelart/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring("/pixelart/".length());
				String query = ex.getRequestURI().getQuery();
				byte[] body = null;
				if (path.equals("android/gcm_server_php/register.php") && ex.getRequestMethod().equals("POST")) {
					for (String pair : read(ex.getRequestBody()).split("&")) {
						if (pair.startsWith("regId=")) {
							registered.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
						}
					}
					body = "1".getBytes("UTF-8");
				} else if (path.equals("android/get_packages.php")) {
					body = dates(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), "UTF-8")).getBytes("UTF-8");
				} else if (path.equals("android/get_puzzles.php") && query != null && query.matches("package_id=\\d+")) {
					body = file(new File(dataDir, "puzzles/" + query.substring(11) + ".json"));
				} else if (path.matches("images/[\\w.-]+")) {
					body = file(new File(dataDir, path));
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pixelart/";
	}

	/** Ids that register.php has taken since the start of this process. */
	public static List<String> registrations() {
		return registered;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0]), new File(args[1])));
	}

	private static String dates(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Matcher m = DAYS.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
			m.appendReplacement(sb, format.format(day.getTime()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static byte[] file(File f) throws IOException {
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}
}
