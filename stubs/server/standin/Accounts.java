package standin;

import static standin.StandInServer.message;
import static standin.StandInServer.obj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: users and their form hashes, the profile (do=adminprofile), error logs
 * (do=log) and usage counts (do=feedlogstat).
 */
public class Accounts {
	static void register(StandInServer s) {
		s.on("formhash", new StandInServer.Handler() {
			public Object handle(Request r) {
				return obj("form", obj("formhash", r.user().formhash));
			}
		});
		s.on("adminprofile", new StandInServer.Handler() {
			public Object handle(Request r) throws IOException {
				return "me".equals(r.param("view")) ? me(r.user()) : null;
			}
		});
		s.on("log", new StandInServer.Handler() {
			public Object handle(Request r) {
				r.store.logs.add(r.form.get("txt"));
				return message(1, "ok");
			}
		});
		s.on("feedlogstat", new StandInServer.Handler() {
			public Object handle(Request r) {
				String key = r.param("ac") + ":" + r.param("uid");
				Integer n = r.store.stats.get(key);
				r.store.stats.put(key, n == null ? 1 : n + 1);
				return message(1, "ok");
			}
		});
	}

	/** The user's own profile with the province list and the cities of the user's province. */
	static Object me(Store.User u) throws IOException {
		Map<String, List<String>> provinces = provinces();
		List<String> cities = provinces.get(u.province);
		return obj("profile", obj("user", obj("uid", u.uid, "name", u.name, "sex", u.sex, "age", u.age,
				"spacenote", u.note, "avatar", StandInServer.avatar(u), "resideprovince", u.province, "residecity", u.city),
				"province", new ArrayList<String>(provinces.keySet()),
				"city", cityObject(cities == null ? new ArrayList<String>() : cities)));
	}

	/** Cities go as an object whose keys are their names. */
	static Map<String, Object> cityObject(List<String> cities) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String c : cities) {
			m.put(c, c);
		}
		return m;
	}

	/** stubs/data/provinces.txt: one "province:city,city,…" a line. */
	static Map<String, List<String>> provinces() throws IOException {
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		for (String line : Files.readAllLines(new java.io.File(Store.DATA, "provinces.txt").toPath(),
				StandardCharsets.UTF_8)) {
			int c = line.indexOf(':');
			if (c > 0) {
				m.put(line.substring(0, c), List.of(line.substring(c + 1).split(",")));
			}
		}
		return m;
	}
}
