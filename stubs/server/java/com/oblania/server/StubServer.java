/*
 * Stand-in for the app's accounting service server (http://<ip>:<port>/ynt/...), for tests and manual runs.
 * It is not the real service: it keeps its state in memory, seeded from /ynt-seed.json, and listens on 127.0.0.1 only.
 * There is no SMS gateway: each verification code it makes is printed on the console and kept for codeFor().
 */
package com.oblania.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File root;
	private final Model model;

	private StubServer(int port) throws IOException {
		root = Files.createTempDirectory("ynt-stub").toFile();
		try (InputStream in = StubServer.class.getResourceAsStream("/ynt-seed.json")) {
			model = new Model(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), new File(root, "uploads"));
			JSONArray msgs = model.messages();
			for (int i = 0; i < msgs.length(); i++) {
				JSONArray paths = msgs.getJSONObject(i).getJSONArray("badImagePaths");
				for (int j = 0; j < paths.length(); j++) {
					jpeg(new File(root, "files/" + paths.getString(j)), i * 3 + j);
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage(), e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/ynt/", this::handle);
		http.setExecutor(pool);
	}

	/** starts a server with a fresh state from the seed; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** the last verification code made for that phone (register) or account (password reset). */
	public String codeFor(String key) {
		synchronized (model) {
			return model.codes.get(key);
		}
	}

	/** what operate 9 has received: userid, pk_corp, busitype, items, des, message, time. */
	public List<JSONObject> feedback() {
		synchronized (model) {
			return new java.util.ArrayList<JSONObject>(model.feedback);
		}
	}

	/** the folder holding one folder per upload (the zip, its images and upload.json). */
	public File uploadDir() {
		return new File(root, "uploads");
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// a temp folder left behind
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("[stub-server] listening on http://127.0.0.1:" + s.getPort() + "/ynt/ (files in " + s.root + ")");
		new CountDownLatch(1).await();
	}

	private static void jpeg(File f, int n) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(n * 0.17f, 0.5f, 0.9f));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(8, 8 + n % 4 * 8, 48, 6);
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			JSONObject reply;
			if ("GET".equals(ex.getRequestMethod()) && path.equals("/ynt/busiServlet")) {
				image(ex);
				return;
			} else if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", new byte[0]);
				return;
			} else if (path.equals("/ynt/uploadServlet")) {
				reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
			} else {
				JSONObject q;
				try {
					q = new JSONObject(new String(body, StandardCharsets.UTF_8));
				} catch (JSONException e) {
					q = null;
				}
				if (q == null) {
					reply = Model.err("请求格式错误");
				} else if (path.equals("/ynt/userServlet")) {
					reply = model.user(q);
				} else if (path.equals("/ynt/reportServlet")) {
					reply = model.report(q);
				} else if (path.equals("/ynt/busiServlet")) {
					reply = model.busi(q);
				} else {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** GET /ynt/busiServlet?operate=4&filepath=...: the bytes of a returned image. */
	private void image(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : (query == null ? "" : query).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		File files = new File(root, "files");
		File f = new File(files, p.getOrDefault("filepath", ""));
		boolean inside = f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator);
		if (!"4".equals(p.get("operate")) || !inside || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
	}

	/** multipart/form-data: text parts, then the zip in the part with a filename (the ';' before filename may be missing). */
	private JSONObject upload(String type, byte[] body) throws JSONException, IOException {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return Model.err("请求格式错误");
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				byte[] content = java.util.Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
				Matcher fn = FILENAME.matcher(headers);
				Matcher nm = NAME.matcher(headers);
				if (fn.find()) {
					fileName = fn.group(1);
					file = content;
				} else if (nm.find()) {
					fields.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		return model.upload(fields, fileName == null ? "" : fileName, file);
	}

	private static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (a[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
