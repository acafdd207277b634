package standin;

import static standin.StandInServer.date;
import static standin.StandInServer.message;
import static standin.StandInServer.nav;
import static standin.StandInServer.obj;
import static standin.StandInServer.slice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: albums (do=album: the user's list, an album's photos, create, delete) and
 * pictures (do=pic: upload, editpic, delete). A picture's description is kept in Store.Pic.title.
 */
public class Albums {
	/** Photos per page of an album. */
	static final int PER_PAGE = 12;

	static void register(StandInServer s) {
		s.on("album", new StandInServer.Handler() {
			public Object handle(Request r) {
				if ("create".equals(r.param("ac"))) {
					return create(r);
				}
				if ("delete".equals(r.param("ac"))) {
					return delete(r);
				}
				if ("me".equals(r.param("view"))) {
					return mine(r);
				}
				return photos(r);
			}
		});
		s.on("pic", new StandInServer.Handler() {
			public Object handle(Request r) {
				if ("upload".equals(r.param("ac"))) {
					return upload(r);
				}
				if ("editpic".equals(r.param("ac"))) {
					return edit(r);
				}
				if ("delete".equals(r.param("ac"))) {
					return deletePics(r);
				}
				return null;
			}
		});
	}

	/** The pictures of an album, newest first. */
	static List<Store.Pic> pics(Store store, int albumid) {
		List<Store.Pic> list = new ArrayList<Store.Pic>();
		for (Store.Pic p : store.pics.values()) {
			if (p.albumid == albumid) {
				list.add(0, p);
			}
		}
		return list;
	}

	/** view=me&page=all: the user's albums with cover, count and last update. */
	static Object mine(Request r) {
		Store.User u = r.user();
		List<Object> list = new ArrayList<Object>();
		for (Store.Album a : r.store.albums.values()) {
			if (a.uid == u.uid) {
				List<Store.Pic> pics = pics(r.store, a.id);
				list.add(obj("albumid", a.id, "albumname", a.name, "uid", u.uid, "username", u.name,
						"updatetime", date(pics.isEmpty() ? a.dateline : pics.get(0).dateline), "picnum", pics.size(),
						"pic", pics.isEmpty() ? "" : pics.get(0).thumb, "friend", a.friend));
			}
		}
		return obj("album", obj("nav", nav(list.size(), 1, Math.max(1, list.size())), "list", list));
	}

	/** id=A&page=N: one page of an album's photos; a private album (friend 3) only for its owner. */
	static Object photos(Request r) {
		Store.Album a = r.store.albums.get(r.intParam("id", 0));
		if (a == null || a.friend == 3 && a.uid != r.user().uid) {
			return refusal(a == null ? "相册不存在" : "该相册仅主人可见");
		}
		List<Store.Pic> pics = pics(r.store, a.id);
		int page = Math.max(1, r.intParam("page", 1));
		List<Object> list = new ArrayList<Object>();
		for (Store.Pic p : slice(pics, page, PER_PAGE)) {
			list.add(obj("picid", p.id, "albumid", p.albumid, "uid", p.uid, "dateline", date(p.dateline),
					"filepath", p.filepath, "thumb", p.thumb, "pic", p.thumb));
		}
		return obj("pic", obj("nav", nav(pics.size(), page, PER_PAGE), "list", list));
	}

	/** A refused album view: the status reply with the "display" member the album screens look for. */
	static Object refusal(String msg) {
		return obj("message", obj("code", 0, "msg", msg, "display", 1));
	}

	/** ac=create: albumname, friend (0 everyone, 3 only me). */
	static Object create(Request r) {
		String name = r.form.get("albumname");
		if (!r.hasFormHash() || name == null || name.trim().length() == 0) {
			return message(0, "相册创建失败");
		}
		r.store.addAlbum(r.user().uid, name.trim(), "3".equals(r.form.get("friend")) ? 3 : 0);
		return message(1, "相册创建成功");
	}

	/** ac=delete&id=A: the owner's album with its photos; the last album stays. */
	static Object delete(Request r) {
		Store.Album a = r.store.albums.get(r.intParam("id", 0));
		int uid = r.user().uid;
		if (!r.hasFormHash() || a == null || a.uid != uid) {
			return message(0, "没有权限删除该相册");
		}
		int count = 0;
		for (Store.Album b : r.store.albums.values()) {
			if (b.uid == uid) {
				count++;
			}
		}
		if (count == 1) {
			return message(0, "没有权限删除唯一的相册");
		}
		for (Store.Pic p : pics(r.store, a.id)) {
			remove(r.store, p);
		}
		r.store.albums.remove(a.id);
		return message(1, "相册删除成功");
	}

	/** The user's own album of that id, else the user's default album. */
	static int album(Request r, int uid) {
		Store.Album a = r.store.albums.get(r.intParam("albumid", 0));
		if (a != null && a.uid == uid) {
			return a.id;
		}
		for (Store.Album b : r.store.albums.values()) {
			if (b.uid == uid && Store.DEFAULT_ALBUM.equals(b.name)) {
				return b.id;
			}
		}
		return 0;
	}

	/** The posted details: describe, pictag, take_place "province,city". */
	static void details(Request r, Store.Pic p) {
		p.title = value(r.form, "describe");
		p.tag = value(r.form, "pictag");
		String[] place = value(r.form, "take_place").split(",", 2);
		p.province = place[0];
		p.city = place.length > 1 ? place[1] : "";
	}

	static String value(Map<String, String> form, String name) {
		String v = form.get(name);
		return v == null ? "" : v.trim();
	}

	/** ac=upload: the multipart file "filename" into the album; toUrl is the new picid. */
	static Object upload(Request r) {
		byte[] file = r.files.get("filename");
		if (!r.hasFormHash() || file == null || file.length == 0) {
			return message(0, "照片上传失败");
		}
		int uid = r.user().uid;
		Store.Pic p = r.store.addPic(uid, album(r, uid), file);
		details(r, p);
		return obj("message", obj("code", 1, "msg", "照片上传成功", "toUrl", String.valueOf(p.id)));
	}

	/** ac=editpic&subop=update&picid=P: the owner's new details and album. */
	static Object edit(Request r) {
		Store.Pic p = r.store.pics.get(r.intParam("picid", 0));
		int uid = r.user().uid;
		if (!r.hasFormHash() || p == null || p.uid != uid) {
			return message(0, "没有权限编辑这张照片");
		}
		details(r, p);
		p.albumid = album(r, uid);
		return message(1, "照片信息修改成功");
	}

	/** ac=delete, ids=P,P,…: the owner's pictures only (the album screen sends several, the detail screen one). */
	static Object deletePics(Request r) {
		String ids = r.form.get("ids");
		List<Store.Pic> pics = new ArrayList<Store.Pic>();
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			Store.Pic p = r.store.pics.get(Integer.parseInt(id.trim()));
			if (p == null || p.uid != r.user().uid) {
				return message(0, "没有权限删除这张照片");
			}
			pics.add(p);
		}
		if (!r.hasFormHash() || pics.isEmpty()) {
			return message(0, "删除失败");
		}
		for (Store.Pic p : pics) {
			remove(r.store, p);
		}
		return message(1, "删除成功");
	}

	static void remove(Store store, Store.Pic p) {
		store.pics.remove(p.id);
		store.files.remove("/uchome/" + p.filepath);
		store.files.remove("/uchome/" + p.thumb);
	}
}
