package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;

/**
 * Stand-in for the app's server (every http://*.example/uchome/... URL, mapped to 127.0.0.1 by stubs/hosts).
 * It keeps its state in memory ({@link Store}) and answers phone.php by its "do" parameter, game.php for the
 * game box, and the files it stores by their path. Each reply goes out whole, headers and body in one write,
 * because the app reads replies with BufferedReader.ready().
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp ... standin.StandInServer
 */
public class StandInServer {
	/**
	 * A handler of one "do" value (or of a path); returns a JSON-able object, a String, a byte[] file or a
	 * {@link Reply}, or null to leave the request to the next handler of the same "do".
	 */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static StandInServer running;

	public Store store = new Store();
	private final Map<String, List<Handler>> handlers = new HashMap<String, List<Handler>>();
	private ServerSocket socket;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Starts the server once per process; later calls return the running one. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer();
			running.listen(80);
		}
		return running;
	}

	/** Forgets all state: a new, empty server. */
	public synchronized void reset() {
		store = new Store();
	}

	private StandInServer() {
		Accounts.register(this);
		Messages.register(this);
		Tags.register(this);
		Games.register(this);
		People.register(this);
		Photos.register(this);
		Albums.register(this);
	}

	public void on(String doValue, Handler h) {
		if (!handlers.containsKey(doValue)) {
			handlers.put(doValue, new ArrayList<Handler>());
		}
		handlers.get(doValue).add(h);
	}

	private Object handle(String key, Request r) throws Exception {
		if (handlers.containsKey(key)) {
			for (Handler h : handlers.get(key)) {
				Object out = h.handle(r);
				if (out != null) {
					return out;
				}
			}
		}
		return null;
	}

	private void listen(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = socket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stand-in server");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try {
			Request r = Request.read(s.getInputStream());
			Reply reply;
			try {
				reply = dispatch(r);
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			reply.write(s.getOutputStream());
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private Reply dispatch(Request r) throws Exception {
		Object out;
		synchronized (this) {
			r.store = store;
			if (r.path.endsWith("/phone.php")) {
				out = handle(r.param("do"), r);
				if (out == null) {
					return Reply.json(message(0, "unknown request"));
				}
			} else {
				out = handle(r.path, r);
				if (out == null) {
					out = store.file(r.path);
				}
				if (out == null) {
					return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		if (out instanceof Reply) {
			return (Reply) out;
		}
		if (out instanceof byte[]) {
			return Reply.file((byte[]) out, r.header("Range"));
		}
		return Reply.json(out);
	}

	/** An ordered JSON object from key, value pairs. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The app's status reply: {"message":{"code":…,"msg":…}}. */
	public static Map<String, Object> message(int code, String msg) {
		return obj("message", obj("code", code, "msg", msg));
	}

	/** The "nav" block of a paged list: total is the number of pages, 0 for an empty list. */
	public static Map<String, Object> nav(int count, int page, int perPage) {
		return obj("count", count, "total", (count + perPage - 1) / perPage, "current", page, "perpage", perPage);
	}

	/** Page N (from 1) of a list. */
	public static <T> List<T> slice(List<T> all, int page, int perPage) {
		int from = Math.max(0, (page - 1) * perPage);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + perPage)));
	}

	/** A user's avatar as the screens load it: a whole URL. */
	public static String avatar(Store.User u) {
		String a = u == null ? "noavatar_big.gif" : u.avatar;
		return a.startsWith("http") ? a : "http://server.example/uchome/" + a;
	}

	/** A Unix time as the app shows it. */
	public static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	public static String date(long seconds) {
		return date(seconds, "yyyy-MM-dd HH:mm");
	}

	/** One reply, written with its Content-Length in a single write. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;
		String range;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object o) {
			String s = o instanceof String ? (String) o
					: new GsonBuilder().disableHtmlEscaping().create().toJson(o);
			return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		/** A stored file; a "Range: bytes=N-" request gets the rest of it (206). */
		static Reply file(byte[] data, String range) {
			if (range != null && range.startsWith("bytes=")) {
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				if (from > 0 && from < data.length) {
					byte[] rest = new byte[data.length - from];
					System.arraycopy(data, from, rest, 0, rest.length);
					Reply r = new Reply(206, "application/octet-stream", rest);
					r.range = "bytes " + from + "-" + (data.length - 1) + "/" + data.length;
					return r;
				}
			}
			return new Reply(200, "application/octet-stream", data);
		}

		void write(OutputStream os) throws IOException {
			StringBuilder h = new StringBuilder();
			h.append("HTTP/1.1 ").append(status).append(status == 206 ? " Partial Content" : " OK").append("\r\n");
			h.append("Content-Type: ").append(type).append("\r\n");
			h.append("Content-Length: ").append(body.length).append("\r\n");
			if (range != null) {
				h.append("Content-Range: ").append(range).append("\r\n");
			}
			h.append("Connection: close\r\n\r\n");
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
			all.write(body);
			os.write(all.toByteArray());
			os.flush();
		}
	}

	static byte[] readAll(InputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		int n = 0;
		while (n < length) {
			int k = in.read(b, n, length - n);
			if (k < 0) {
				break;
			}
			n += k;
		}
		return b;
	}
}
