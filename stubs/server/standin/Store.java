package standin;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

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
		/** uids this user follows */
		public final Set<Integer> following = new LinkedHashSet<Integer>();
		/** uids this user blocks */
		public final Set<Integer> blocked = new LinkedHashSet<Integer>();
		/** profile views by others */
		public int viewnum;
	}

	public static class Album {
		public int id;
		public int uid;
		public String name;
		/** privacy: 0 everyone, 3 only the owner */
		public int friend;
		public long dateline = now();
	}

	public static class Pic {
		public int id;
		public int uid;
		public int albumid;
		/** the file's path and its thumbnail's, as the server serves them (under /uchome/) */
		public String filepath;
		public String thumb;
		public String title = "";
		public String tag = "";
		public String province = "";
		public String city = "";
		public long dateline = now();
		/** uids that liked it, in order */
		public final Set<Integer> likes = new LinkedHashSet<Integer>();
		public final List<Comment> comments = new ArrayList<Comment>();
		public int bigViews;
	}

	public static class Comment {
		public int cid;
		public int picid;
		public int authorid;
		public String message;
		public long dateline = now();
	}

	/** A private message from one user to another. */
	public static class Pm {
		public int pmid;
		public int from;
		public int to;
		public String message;
		public long dateline = now();
		public boolean isnew = true;
	}

	/** What someone did to a user: "piccomment", "clickpic" (a like) or "friend" (a new follower). */
	public static class Notice {
		public int id;
		public int uid;
		public int authorid;
		public String type;
		public String note;
		public int picid;
		public long dateline = now();
		public boolean isnew = true;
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
	/** The album each new user gets (the app's R.string.shared_pic). */
	public static final String DEFAULT_ALBUM = "默认相册";
	public final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	public final Map<Integer, Pic> pics = new LinkedHashMap<Integer, Pic>();
	public final List<Pm> pms = new ArrayList<Pm>();
	public final List<Notice> notices = new ArrayList<Notice>();
	/** Reports (do=common&op=report) and feedback texts, as posted. */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	public final List<String> feedbacks = new ArrayList<String>();
	private int nextUid = 1;
	/** One counter for every other id: albums, pictures, comments, messages, notices. */
	public int nextId = 1;

	public User userByDevice(String deviceId) {
		User u = usersByDevice.get(deviceId);
		if (u == null) {
			u = new User();
			u.uid = nextUid++;
			u.deviceId = deviceId;
			u.formhash = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
			usersByDevice.put(deviceId, u);
			users.put(u.uid, u);
			addAlbum(u.uid, DEFAULT_ALBUM, 0);
		}
		return u;
	}

	public Album addAlbum(int uid, String name, int friend) {
		Album a = new Album();
		a.id = nextId++;
		a.uid = uid;
		a.name = name;
		a.friend = friend;
		albums.put(a.id, a);
		return a;
	}

	/** Stores a picture's file and a thumbnail of it, in the album. */
	public Pic addPic(int uid, int albumid, byte[] file) {
		Pic p = new Pic();
		p.id = nextId++;
		p.uid = uid;
		p.albumid = albumid;
		p.filepath = "attachment/" + uid + "_" + p.id + ".jpg";
		p.thumb = p.filepath + ".thumb.jpg";
		files.put("/uchome/" + p.filepath, file);
		files.put("/uchome/" + p.thumb, thumbnail(file));
		pics.put(p.id, p);
		return p;
	}

	/** A JPEG 100 pixels wide; a file that does not decode stays as it is. */
	static byte[] thumbnail(byte[] file) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(file));
			int h = Math.max(1, in.getHeight() * 100 / in.getWidth());
			BufferedImage out = new BufferedImage(100, h, BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(in.getScaledInstance(100, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", b);
			return b.toByteArray();
		} catch (Exception e) {
			return file;
		}
	}

	public User user(int uid) {
		return users.get(uid);
	}

	/** Tells a user what another did; nothing when they are the same user. */
	public void notice(int uid, int authorid, String type, String note, int picid) {
		if (uid == authorid) {
			return;
		}
		Notice n = new Notice();
		n.id = nextId++;
		n.uid = uid;
		n.authorid = authorid;
		n.type = type;
		n.note = note;
		n.picid = picid;
		notices.add(n);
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
