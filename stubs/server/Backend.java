/*
 * Stand-in for the shop's backend server (http://203.0.113.1:8080/hm/... and
 * http://203.0.113.10:8080/hm/..., the same backend under two addresses): a small in-memory
 * HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. The app reaches it
 * through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort), so it answers by path
 * whatever the host. JSON endpoints are in Shop; picture paths are answered here with a small
 * generated PNG (uploaded pictures with their own bytes). The SMS service is stood in for too:
 * send_verify prints the code, and smsCode(phone) hands it to tests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Backend {
	private final HttpServer server;
	private final Shop shop;

	private Backend(HttpServer server, Shop shop) {
		this.server = server;
		this.shop = shop;
	}

	/** Starts the backend on 127.0.0.1; port 0 takes a free port. */
	public static Backend start(int port) throws IOException {
		Shop shop;
		try {
			shop = new Shop();
		} catch (org.json.JSONException e) {
			throw new IOException("bad /server/seed.json", e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		final Backend backend = new Backend(server, shop);
		server.createContext("/", backend::serve);
		server.setExecutor(threads);
		server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last code send_verify made for that phone, or null. */
	public String smsCode(String phone) {
		return shop.smsCode(phone);
	}

	/** Runs the backend alone: port from args[0], default 8080; prints the port. */
	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(backend.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] picture = "GET".equals(ex.getRequestMethod()) ? picture(path) : null;
			if (picture != null) {
				send(ex, 200, "image/png", picture);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Shop.Upload> files = new HashMap<String, Shop.Upload>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			String json = shop.handle(path, params, files);
			if (json == null) {
				send(ex, 404, "application/json;charset=utf-8", "{\"code\":0,\"message\":\"not found\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Uploaded pictures as stored; seed pictures (/hm/pic/...) as a placeholder PNG. */
	private byte[] picture(String path) throws IOException {
		byte[] upload = shop.upload(path);
		if (upload != null) {
			return upload;
		}
		if (path.startsWith("/hm/pic/") && path.endsWith(".png")) {
			return placeholderPng(0x808080 | (path.hashCode() & 0x7f7f7f));
		}
		return null;
	}

	/** A 64×64 PNG of one colour. */
	static byte[] placeholderPng(int rgb) throws IOException {
		int size = 64;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(name);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Form or multipart body (UTF-8) into the parameters; file parts into files. */
	private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Shop.Upload> files) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && boundary.find()) {
			parseMultipart(body, boundary.group(1), params, files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** URL-decodes UTF-8; a value that is not validly encoded is kept as it came. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Shop.Upload> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: indexes match
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				if (FILENAME.matcher(headers).find()) {
					files.put(name.group(1), new Shop.Upload(content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}
}
