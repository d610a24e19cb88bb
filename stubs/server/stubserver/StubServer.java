/*
 * Stub server: a small working replacement of the school's PHP server, which can't be had. It
 * serves the calls the app makes (../shared/endpoints.md) from the seed data in stubs/seed.json,
 * keeps what is posted to it (new users, exam results) in memory, and listens on 127.0.0.1 only.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.args=PORT
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Serves HTTP on the loopback address from a JSON seed file read once at construction, and keeps
 * the parsed tree as its only state for as long as it runs. Each request goes through handle,
 * which first merges the query string and the form body into one parameter map (a body value
 * replaces a query value of the same key), then chooses an answer by exact path; any path that no
 * case names falls to file, which gives 404 when nothing matches. Registrations and exam results
 * change that tree in place through synchronized methods, so they last only while the process
 * runs. Workbooks, pictures, video bytes of each seed entry's size and the update archive are all
 * generated on each request, not read from disk. A HEAD request gets the same status and
 * Content-Length with no body, which is what lets FileDownloader read a download's size.
 */
public class StubServer {
	private final JsonObject data;
	private final HttpServer server;

	public StubServer(int port, String seedPath) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/seed.json";
		StubServer stub = new StubServer(port, seed);
		System.out.println("stub server on http://127.0.0.1:" + stub.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			switch (path) {
			case "/login.php":
				json(ex, success(find("students", "no", p.get("no"), "identity", p.get("identity")) != null));
				return;
			case "/getUserMessageAll.php": {
				JsonObject student = find("students", "no", p.get("no"), null, null);
				JsonObject body = new JsonObject();
				if (student != null) {
					JsonObject user = new JsonObject();
					for (String key : new String[] { "no", "name", "sex", "identity", "plan_no", "channel_id", "subject_name" }) {
						user.add(key, student.get(key));
					}
					body.add("user", user);
				}
				json(ex, body);
				return;
			}
			case "/getUserClassAll.php": {
				JsonArray classes = new JsonArray();
				for (JsonObject c : all("classes", "channel_id", p.get("channel_id"))) {
					JsonObject row = new JsonObject();
					row.add("id", c.get("id"));
					row.add("class_name", c.get("name"));
					classes.add(row);
				}
				json(ex, list("classes", classes));
				return;
			}
			case "/getUserClassVideoAll.php":
				json(ex, list("videos", phpVideos(p.get("id"), null)));
				return;
			case "/getChannelVideoAll.php":
				json(ex, list("videos", phpVideos(null, p.get("channel_id"))));
				return;
			case "/get_all_students.php": {
				JsonArray students = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("students")) {
					JsonObject s = e.getAsJsonObject().deepCopy();
					s.remove("identity");
					students.add(s);
				}
				json(ex, list("students", students));
				return;
			}
			case "/regist.php":
				text(ex, regist(p.get("user_name"), p.get("password")));
				return;
			case "/api.php":
				json(ex, api(p));
				return;
			case "/get_all_flash.php":
				json(ex, list("flashs", data.getAsJsonArray("flashs")));
				return;
			case "/get_all_txt_file.php":
				json(ex, list("txts", banks("txt", null, "txt_name", "txt_url", "")));
				return;
			case "/get_all_practice_files.php":
				json(ex, list("excels", banks("practice", p.get("channel_id"), "excel_name", "excel_url", "/")));
				return;
			case "/get_all_exam_files.php":
				json(ex, list("excels", banks("exam", p.get("channel_id"), "excel_name", "excel_url", "/")));
				return;
			case "/getPhotoUrl.php": {
				JsonObject body = new JsonObject();
				if (photoNamed(p.get("photo_name"))) {
					JsonObject photo = new JsonObject();
					photo.addProperty("photo_url", "/photos/" + p.get("photo_name") + ".png");
					body.add("photo", photo);
				}
				json(ex, body);
				return;
			}
			case "/option_answer.php":
				json(ex, success(saveResult(p)));
				return;
			default:
				file(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String regist(String userName, String password) {
		if (userName == null || userName.isEmpty() || find("users", "user_name", userName, null, null) != null) {
			return "user exists";
		}
		JsonObject user = new JsonObject();
		user.addProperty("user_name", userName);
		user.addProperty("password", password);
		data.getAsJsonArray("users").add(user);
		return "submit success";
	}

	/** Keeps the exam's score as the student's theory score and totals it with the skill score. */
	private synchronized boolean saveResult(Map<String, String> p) {
		JsonObject student = find("students", "no", p.get("no"), null, null);
		if (student == null || p.get("degree_theory") == null) {
			return false;
		}
		int theory = Integer.parseInt(p.get("degree_theory"));
		student.addProperty("degree_theory", String.valueOf(theory));
		String skill = student.get("degree_skill").getAsString();
		int total = theory + (skill.matches("\\d+") ? Integer.parseInt(skill) : 0);
		student.addProperty("comprehensive_review", String.valueOf(total));
		student.addProperty("written_answers", p.get("answers"));
		return true;
	}

	private JsonObject api(Map<String, String> p) {
		JsonArray result = new JsonArray();
		String method = String.valueOf(p.get("method"));
		switch (method) {
		case "course":
			result = data.getAsJsonArray("courses");
			break;
		case "class":
			for (JsonObject c : all("classes", "channel_id", p.get("channel_id"))) {
				JsonObject row = new JsonObject();
				row.add("id", c.get("id"));
				row.add("name", c.get("name"));
				result.add(row);
			}
			break;
		case "videoList":
		case "videosList":
			for (JsonObject v : all("videos", "videoList".equals(method) ? "class_id" : null, p.get("class_id"))) {
				JsonObject row = new JsonObject();
				row.add("name", v.get("name"));
				row.add("url", v.get("url"));
				result.add(row);
			}
			break;
		default:
			JsonObject error = new JsonObject();
			error.addProperty("status", "1");
			error.addProperty("message", "unknown method " + method);
			return error;
		}
		JsonObject body = new JsonObject();
		body.addProperty("status", "0");
		body.addProperty("message", "ok");
		body.add("data", result);
		return body;
	}

	/** Videos of one class, or of every class of one channel. */
	private JsonArray phpVideos(String classId, String channelId) {
		JsonArray videos = new JsonArray();
		for (JsonObject v : all("videos", null, null)) {
			String cls = v.get("class_id").getAsString();
			boolean wanted = classId != null ? cls.equals(classId)
					: find("classes", "id", cls, "channel_id", channelId) != null;
			if (wanted) {
				JsonObject row = new JsonObject();
				row.add("video_name", v.get("name"));
				row.add("video_url", v.get("url"));
				videos.add(row);
			}
		}
		return videos;
	}

	private JsonArray banks(String kind, String channelId, String nameKey, String urlKey, String prefix) {
		JsonArray rows = new JsonArray();
		for (JsonObject b : all("banks", "kind", kind)) {
			if (channelId == null || channelId.equals(b.get("channel_id").getAsString())) {
				JsonObject row = new JsonObject();
				row.add(nameKey, b.get("name"));
				row.addProperty(urlKey, prefix + "banks/" + b.get("file").getAsString());
				rows.add(row);
			}
		}
		return rows;
	}

	private void file(HttpExchange ex, String path) throws Exception {
		if (path.startsWith("/banks/")) {
			JsonObject bank = find("banks", "file", path.substring("/banks/".length()), null, null);
			if (bank != null) {
				send(ex, 200, "application/vnd.ms-excel", workbook(bank));
				return;
			}
		} else if (path.startsWith("/photos/") && path.endsWith(".png")
				&& photoNamed(path.substring("/photos/".length(), path.length() - ".png".length()))) {
			send(ex, 200, "image/png", picture(path));
			return;
		} else if (path.equals(data.getAsJsonObject("update").get("xml").getAsString())) {
			JsonObject u = data.getAsJsonObject("update");
			String xml = "<update><name>" + u.get("name").getAsString() + "</name><versionCode>"
					+ u.get("versionCode").getAsInt() + "</versionCode><description>"
					+ u.get("description").getAsString() + "</description><url>http://127.0.0.1:" + getPort()
					+ u.get("apk").getAsString() + "</url></update>";
			send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.equals(data.getAsJsonObject("update").get("apk").getAsString())) {
			send(ex, 200, "application/vnd.android.package-archive", unsignedArchive());
			return;
		}
		for (JsonObject v : all("videos", null, null)) {
			if (path.equals(v.get("url").getAsString())) {
				byte[] bytes = new byte[v.get("size").getAsInt()];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) (i * 31 + path.length());
				}
				send(ex, 200, "video/mp4", bytes);
				return;
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The bank as an .xls workbook: row 0 the header, then one row a question. */
	private static byte[] workbook(JsonObject bank) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("题库", 0);
		JsonArray header = bank.getAsJsonArray("header");
		for (int c = 0; c < header.size(); c++) {
			sheet.addCell(new Label(c, 0, header.get(c).getAsString()));
		}
		JsonArray questions = bank.getAsJsonArray("questions");
		for (int r = 0; r < questions.size(); r++) {
			JsonArray q = questions.get(r).getAsJsonArray();
			for (int c = 0; c < q.size(); c++) {
				sheet.addCell(new Label(c, r + 1, q.get(c).getAsString()));
			}
		}
		book.write();
		book.close();
		return out.toByteArray();
	}

	/** Whether a bank's picture column (图片) holds the name; an empty name is none. */
	private boolean photoNamed(String name) {
		for (JsonObject bank : all("banks", null, null)) {
			int column = bank.getAsJsonArray("header").asList().indexOf(new JsonPrimitive("图片"));
			for (JsonElement q : bank.getAsJsonArray("questions")) {
				if (column >= 0 && name != null && !name.isEmpty()
						&& q.getAsJsonArray().get(column).getAsString().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A small picture whose colour comes from its name. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0xFFFFFF);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An archive with a manifest entry and no signature. */
	private static byte[] unsignedArchive() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"update\"/>".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private JsonObject find(String table, String key, String value, String key2, String value2) {
		for (JsonObject row : all(table, key, value)) {
			if (key2 == null || row.get(key2).getAsString().equals(value2)) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a table whose key holds the value; every row when key is null. */
	private Iterable<JsonObject> all(String table, String key, String value) {
		java.util.List<JsonObject> rows = new java.util.ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(table)) {
			JsonObject row = e.getAsJsonObject();
			if (key == null || (row.has(key) && row.get(key).getAsString().equals(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JsonObject success(boolean ok) {
		JsonObject body = new JsonObject();
		body.addProperty("success", ok ? 1 : 0);
		return body;
	}

	private static JsonObject list(String key, JsonArray rows) {
		JsonObject body = success(true);
		body.add(key, rows);
		return body;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void json(HttpExchange ex, JsonObject body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
