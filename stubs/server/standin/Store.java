package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in server: its whole state, in memory. A user is made for each new DEVICEID.
 */
public class Store {
	public static class User {
		public int uid;
		public String deviceId;
		public String formhash;
		public String name;
		public int sex;
		public int age;
		public String province = "";
		public String city = "";
		public String note = "";
		public String avatar = "noavatar_big.gif";
		public long dateline = now();
	}

	public final Map<String, User> usersByDevice = new HashMap<String, User>();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Stored files (uploads) by their path, e.g. /uchome/attachment/… */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Error reports the app posted with do=log&op=inlog. */
	public final List<String> logs = new ArrayList<String>();
	/** do=feedlogstat counts by "ac:uid". */
	public final Map<String, Integer> stats = new HashMap<String, Integer>();
	/** The stand-in's data files, relative to the project root. */
	public static final File DATA = new File("stubs/data");
	private int nextUid = 1;

	public User userByDevice(String deviceId) {
		User u = usersByDevice.get(deviceId);
		if (u == null) {
			u = new User();
			u.uid = nextUid++;
			u.deviceId = deviceId;
			u.formhash = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
			usersByDevice.put(deviceId, u);
			users.put(u.uid, u);
		}
		return u;
	}

	/** A stored file, or one of the stand-in's own data files under stubs/data. */
	public byte[] file(String path) throws IOException {
		byte[] b = files.get(path);
		if (b == null) {
			File f = new File(DATA, path.substring(Math.max(0, path.indexOf('/', 1))));
			if (f.isFile()) {
				b = Files.readAllBytes(f.toPath());
			}
		}
		return b;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
