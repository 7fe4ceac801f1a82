// Stand-in for the company's web sites and backoffice, which can't be reached from here. One small
// HTTP server on 127.0.0.1 that the JVM's proxy settings point at, so the screens keep their own
// URLs and no connection ever goes to the hosts or the address they name. It serves a data folder
// by host, path, query and lang; it answers CONNECT for the timetable's https host and speaks TLS
// there with the certificate in stubs/ferry.example.p12, which the JVM is told to trust; and it
// computes the timetable's month from the calendar and the folder's weekly schedule.
package sites;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each connection gets its own daemon thread and carries exactly one request, whose reply always
 * ends with Connection: close, whereas an HTTP/1.1 server by default keeps the connection open for
 * more. On CONNECT it does not relay bytes to the named host as a proxy would. It ends the TLS
 * session itself and answers the single request inside through the same timetable-or-data-folder
 * path as plain HTTP.
 */
public class SiteServer implements AutoCloseable {
	public static final Path DEFAULT_DATA = Paths.get("stubs/data");
	static final Path KEYSTORE = Paths.get("stubs/ferry.example.p12");
	static final String KEYSTORE_PASSWORD = "changeit";
	static final String TIMETABLE_PATH = "/horarios/default.asp";

	private final Path dataDir;
	private final ServerSocket serverSocket;
	private final SSLSocketFactory tls;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	/** Starts the server on a free port and points the JVM's proxy and trust settings at it. */
	public static SiteServer start(Path dataDir) throws Exception {
		SiteServer server = new SiteServer(dataDir);
		String port = Integer.toString(server.serverSocket.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("javax.net.ssl.trustStore", KEYSTORE.toAbsolutePath().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return server;
	}

	SiteServer(Path dataDir) throws Exception {
		this.dataDir = dataDir;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "site-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread worker = new Thread(() -> serve(socket), "site-server-conn");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (requestLine[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				String host = requestLine[1].split(":")[0];
				try (SSLSocket secure = (SSLSocket) tls.createSocket(s, host, s.getPort(), true)) {
					secure.setUseClientMode(false);
					InputStream sin = secure.getInputStream();
					String[] line = readLine(sin).split(" ");
					answer(URI.create("https://" + host + line[1]), readHeaders(sin),
							sin, secure.getOutputStream());
				}
			} else {
				URI uri = URI.create(requestLine[1]);
				if (uri.getHost() == null) {
					uri = URI.create("http://" + headers.get("host") + requestLine[1]);
				}
				answer(uri, headers, in, s.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(URI uri, Map<String, String> headers, InputStream in,
			OutputStream out) throws IOException {
		int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
		Map<String, String> query = parseForm(uri.getRawQuery());
		Map<String, String> form = parseForm(new String(in.readNBytes(length), StandardCharsets.UTF_8));
		String lang = query.containsKey("lang") ? query.get("lang") : form.getOrDefault("lang", "en");
		if (uri.getHost().equals("ferry.example") && uri.getPath().equals(TIMETABLE_PATH)) {
			send(out, 200, "text/html; charset=utf-8", timetablePage(form, lang).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = find(uri, query, lang);
		if (file == null) {
			send(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(out, 200, contentType(uri.getPath()), Files.readAllBytes(file));
		}
	}

	/** host/path, then _query (without lang) if any, then .lang, falling back to no lang. */
	private Path find(URI uri, Map<String, String> query, String lang) {
		StringBuilder name = new StringBuilder(uri.getHost()).append(uri.getPath());
		String separator = "_";
		for (Map.Entry<String, String> param : query.entrySet()) {
			if (!param.getKey().equals("lang")) {
				name.append(separator).append(param.getKey()).append('=').append(param.getValue());
				separator = "&";
			}
		}
		for (String candidate : new String[] { name + "." + lang, name.toString() }) {
			Path file = dataDir.resolve(candidate);
			if (Files.isRegularFile(file)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The form with a fresh hidden token, and the month's rows when the fields are named after a
	 * token this server gave out: day number, weekday, Funchal time, Porto Santo time.
	 */
	private String timetablePage(Map<String, String> form, String lang) throws IOException {
		String token = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		tokens.add(token);
		StringBuilder page = new StringBuilder("<html><body><form method=\"post\">")
				.append("<input type=\"hidden\" name=\"token\" value=\"").append(token).append("\">")
				.append("</form><table>");
		for (String key : form.keySet()) {
			String sent = key.substring(Math.min(3, key.length()));
			if (key.startsWith("mes") && tokens.contains(sent) && form.containsKey("ano" + sent)) {
				Properties schedule = new Properties();
				try (Reader reader = Files.newBufferedReader(
						dataDir.resolve("ferry.example/horarios/schedule.properties"))) {
					schedule.load(reader);
				}
				LocalDate day = LocalDate.of(Integer.parseInt(form.get("ano" + sent)),
						Integer.parseInt(form.get(key)), 1);
				for (int month = day.getMonthValue(); day.getMonthValue() == month; day = day.plusDays(1)) {
					String[] times = schedule.getProperty(day.getDayOfWeek().name()).split(" ");
					page.append("<tr><td class=\"item\">").append(day.getDayOfMonth())
							.append("</td><td class=\"item\">")
							.append(day.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale(lang)))
							.append("</td><td class=\"item\">").append(times[0])
							.append("</td><td class=\"lastItem\">").append(times[1]).append("</td></tr>");
				}
			}
		}
		return page.append("</table></body></html>").toString();
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".pdf")) {
			return "application/pdf";
		}
		return "text/html; charset=utf-8";
	}

	private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
					line.substring(colon + 1).trim());
		}
		return headers;
	}

	/** Reads byte by byte, so nothing past the line is taken from the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
