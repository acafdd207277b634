package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in server: one HTTP request, its query, form fields (url-encoded or multipart, as the
 * app's HttpUploader writes them) and uploaded files, and the user its DEVICEID header names.
 */
public class Request {
	public String method;
	public String path;
	public final Map<String, String> query = new HashMap<String, String>();
	public final Map<String, String> form = new HashMap<String, String>();
	/** Uploaded files by field name; fileNames holds the name each was sent with. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> fileNames = new HashMap<String, String>();
	private final Map<String, String> headers = new HashMap<String, String>();
	Store store;

	static Request read(InputStream in) throws IOException {
		Request r = new Request();
		String[] first = line(in).split(" ");
		r.method = first[0];
		String target = first[1];
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			parseForm(target.substring(q + 1), r.query);
		}
		for (String l = line(in); l.length() > 0; l = line(in)) {
			int c = l.indexOf(':');
			r.headers.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
		}
		String len = r.header("Content-Length");
		byte[] body = StandInServer.readAll(in, len == null ? 0 : Integer.parseInt(len));
		String type = r.header("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), r.form);
		}
		return r;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** URL-encoded name=value pairs; a value that does not decode stays as sent. */
	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int e = pair.indexOf('=');
			String k = e < 0 ? pair : pair.substring(0, e);
			String v = e < 0 ? "" : pair.substring(e + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (fileName != null) {
					files.put(name, content);
					fileNames.put(name, fileName);
				} else if (name != null) {
					form.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(";" + name + "=\"");
		if (i < 0) {
			i = head.indexOf(" " + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** A query parameter, or else a form field. */
	public String param(String name) {
		String v = query.get(name);
		return v != null ? v : form.get(name);
	}

	public int intParam(String name, int def) {
		String v = param(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The user of this request, made on first sight of its DEVICEID; null without one. */
	public Store.User user() {
		String id = header("DEVICEID");
		return id == null || id.length() == 0 ? null : store.userByDevice(id);
	}

	/** True when the form holds the user's form hash as a field name, as the app posts it. */
	public boolean hasFormHash() {
		Store.User u = user();
		return u != null && "1".equals(form.get(u.formhash));
	}
}
