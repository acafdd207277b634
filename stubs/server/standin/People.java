package standin;

import static standin.StandInServer.avatar;
import static standin.StandInServer.message;
import static standin.StandInServer.nav;
import static standin.StandInServer.obj;
import static standin.StandInServer.slice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: people. Profiles (do=adminprofile, all but view=me), the avatar and the mood
 * (do=adminavatar), follows (do=follow), blocks and feedback (do=common), and the search (do=search).
 */
public class People {
	/** Rows per page of the follow lists and of the search. */
	static final int PER_PAGE = 10;
	/** The ages a profile may hold (the app's IActivity.ALLOW_AGE). */
	static final int MIN_AGE = 1, MAX_AGE = 120;

	static void register(StandInServer s) {
		s.on("adminprofile", new StandInServer.Handler() {
			public Object handle(Request r) throws IOException {
				if ("profile".equals(r.param("ac"))) {
					return saveProfile(r);
				}
				if ("city".equals(r.param("view"))) {
					List<String> cities = Accounts.provinces().get(r.param("province"));
					return obj("profile", obj("city", Accounts.cityObject(cities == null ? new ArrayList<String>() : cities)));
				}
				return "index".equals(r.param("view")) ? profile(r) : null;
			}
		});
		s.on("adminavatar", new StandInServer.Handler() {
			public Object handle(Request r) {
				Store.User u = r.user();
				if (!r.hasFormHash()) {
					return message(0, "表单已过期，请重试");
				}
				if ("chgmood".equals(r.param("ac"))) {
					u.note = r.form.get("message") == null ? "" : r.form.get("message");
					return message(1, "心情已更新");
				}
				byte[] file = r.files.get("adavatar");
				if (!"uploadavatar".equals(r.param("ac")) || file == null) {
					return null;
				}
				u.avatar = "avatar/" + u.uid + "_" + r.store.nextId++ + ".jpg";
				r.store.files.put("/uchome/" + u.avatar, file);
				return message(1, "头像已上传");
			}
		});
		s.on("follow", new StandInServer.Handler() {
			public Object handle(Request r) {
				return follow(r);
			}
		});
		s.on("common", new StandInServer.Handler() {
			public Object handle(Request r) {
				String op = r.param("op");
				if (!"ignore".equals(op) && !"outignore".equals(op) && !"feedback".equals(op)) {
					return null;
				}
				if (!r.hasFormHash()) {
					return message(0, "表单已过期，请重试");
				}
				if ("feedback".equals(op)) {
					String text = r.form.get("message");
					if (text == null || text.trim().length() == 0) {
						return message(0, "反馈内容不能为空");
					}
					r.store.feedbacks.add(text);
					return message(1, "感谢您的反馈");
				}
				Store.User to = r.store.user(r.intParam("touid", 0));
				if (to == null) {
					return message(0, "用户不存在");
				}
				if ("ignore".equals(op)) {
					r.user().blocked.add(to.uid);
				} else {
					r.user().blocked.remove(to.uid);
				}
				return message(1, "操作成功");
			}
		});
		s.on("search", new StandInServer.Handler() {
			public Object handle(Request r) {
				return search(r);
			}
		});
	}

	/** 0 none, 1 me follows them, 2 they follow me, 3 both. */
	static int followstat(Store.User me, Store.User u) {
		return (me.following.contains(u.uid) ? 1 : 0) + (u.following.contains(me.uid) ? 2 : 0);
	}

	static List<Store.User> fans(Store store, Store.User u) {
		List<Store.User> l = new ArrayList<Store.User>();
		for (Store.User f : store.users.values()) {
			if (f.following.contains(u.uid)) {
				l.add(f);
			}
		}
		return l;
	}

	/** view=index[&uid=N]: a profile and its albums; a view by someone else counts as a visit. */
	static Object profile(Request r) {
		Store.User me = r.user();
		Store.User u = r.param("uid") == null ? me : r.store.user(r.intParam("uid", 0));
		if (u == null) {
			return message(0, "用户不存在");
		}
		if (u != me) {
			u.viewnum++;
		}
		List<Object> albums = new ArrayList<Object>();
		for (Store.Album a : r.store.albums.values()) {
			if (a.uid == u.uid && (u == me || a.friend == 0)) {
				int n = 0;
				String pic = "";
				for (Store.Pic p : r.store.pics.values()) {
					if (p.albumid == a.id) {
						n++;
						pic = p.thumb;
					}
				}
				albums.add(obj("albumid", a.id, "albumname", a.name, "picnum", n, "pic", pic));
			}
		}
		return obj("profile", obj("user", obj("uid", u.uid, "avatar", avatar(u), "self", u == me ? 1 : 0,
				"name", u.name, "sex", String.valueOf(u.sex), "age", u.age, "resideprovince", u.province,
				"residecity", u.city, "note", u.note, "albumnum", albums.size(), "followingnum", u.following.size(),
				"followednum", fans(r.store, u).size(), "viewnum", u.viewnum, "followstat", followstat(me, u),
				"ignorestate", me.blocked.contains(u.uid) ? "1" : "0"), "album", albums));
	}

	/** ac=profile: 15 for a name another user holds, 11 for an age outside {MIN_AGE, MAX_AGE}, else 1. */
	static Object saveProfile(Request r) {
		Store.User u = r.user();
		if (!r.hasFormHash()) {
			return message(0, "表单已过期，请重试");
		}
		String name = r.form.get("name");
		for (Store.User o : r.store.users.values()) {
			if (o != u && name != null && name.equals(o.name)) {
				return message(15, "昵称已被使用");
			}
		}
		int age = r.intParam("age", 0);
		if (age < MIN_AGE || age > MAX_AGE) {
			return message(11, "年龄不正确");
		}
		u.name = name;
		u.sex = r.intParam("sex", 0);
		u.age = age;
		u.province = r.form.get("resideprovince");
		u.city = r.form.get("residecity");
		return message(1, "资料已保存");
	}

	static Object follow(Request r) {
		Store.User me = r.user();
		String op = r.param("op");
		if ("followed".equals(op) || "following".equals(op)) {
			Store.User u = r.param("uid") == null ? me : r.store.user(r.intParam("uid", 0));
			if (u == null) {
				return message(0, "用户不存在");
			}
			List<Store.User> all = new ArrayList<Store.User>();
			if ("followed".equals(op)) {
				all = fans(r.store, u);
			} else {
				for (int uid : u.following) {
					all.add(r.store.user(uid));
				}
			}
			List<Object> list = new ArrayList<Object>();
			int page = Math.max(1, r.intParam("page", 1));
			for (Store.User f : slice(all, page, PER_PAGE)) {
				list.add(obj("follow_id", f.uid, "uid", f.uid, "username", f.name, "name", f.name,
						"dateline", f.dateline, "avatar", avatar(f), "sex", f.sex == 2 ? "女" : f.sex == 1 ? "男" : "未知",
						"resideprovince", f.province, "residecity", f.city, "spacenote", f.note,
						"followednum", fans(r.store, f).size(), "picnum", picnum(r.store, f), "followstat", followstat(me, f)));
			}
			return obj("follow", obj("nav", nav(all.size(), page, PER_PAGE), "list", list));
		}
		Store.User other = r.store.user(r.intParam("dofollow".equals(op) ? "uid" : "opid", 0));
		if (other == null || other == me) {
			return message(0, "操作失败");
		}
		if ("dofollow".equals(op)) {
			if (me.following.add(other.uid)) {
				r.store.notice(other.uid, me.uid, "friend", "", 0);
			}
		} else if ("unfollowing".equals(op)) {
			me.following.remove(other.uid);
		} else if ("unfollowed".equals(op)) {
			other.following.remove(me.uid);
		} else {
			return null;
		}
		return message(1, "操作成功");
	}

	/** suname=…: users whose name holds it; tag=…: the pictures with that tag that the user may see. */
	static Object search(Request r) {
		Store.User me = r.user();
		int page = Math.max(1, r.intParam("page", 1));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		String suname = r.param("suname"), tag = r.param("tag");
		if (suname != null) {
			for (Store.User u : r.store.users.values()) {
				if (u.name != null && u.name.contains(suname)) {
					all.add(obj("uid", u.uid, "username", u.name, "name", u.name, "avatar", avatar(u),
							"followednum", fans(r.store, u).size(), "followingnum", u.following.size(),
							"pictotal", picnum(r.store, u), "followstat", followstat(me, u)));
				}
			}
		} else if (tag != null) {
			for (Store.Pic p : r.store.pics.values()) {
				Store.Album a = r.store.albums.get(p.albumid);
				if (tag.equals(p.tag) && (p.uid == me.uid || a == null || a.friend == 0)) {
					Store.User u = r.store.user(p.uid);
					all.add(obj("picid", p.id, "uid", p.uid, "username", u.name, "name", u.name, "title", p.title,
							"filepath", p.filepath, "thumb", p.thumb, "picthumb", p.thumb));
				}
			}
		}
		return obj("search", obj("nav", nav(all.size(), page, PER_PAGE), "list", slice(all, page, PER_PAGE)));
	}

	static int picnum(Store store, Store.User u) {
		int n = 0;
		for (Store.Pic p : store.pics.values()) {
			n += p.uid == u.uid ? 1 : 0;
		}
		return n;
	}

}
