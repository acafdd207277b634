package standin;

import static standin.StandInServer.avatar;
import static standin.StandInServer.date;
import static standin.StandInServer.message;
import static standin.StandInServer.nav;
import static standin.StandInServer.obj;
import static standin.StandInServer.slice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: the pictures as people see them. The recommended pictures (do=recommend), the
 * feed of followed users (do=feed), the tops (do=top), one picture (do=pic&view=standard|big),
 * comments (do=comment&op=list|submit), reports (do=common&op=report) and likes (the
 * picture's clickurl, /uchome/click.php?picid=P).
 */
public class Photos {
	static final String CLICK = "/uchome/click.php";
	static final int PICS_PER_PAGE = 20;
	static final int FEED_PER_PAGE = 5;
	static final int COMMENTS_PER_PAGE = 10;
	static final int USERS_PER_PAGE = 20;

	static void register(StandInServer s) {
		s.on("recommend", new StandInServer.Handler() {
			public Object handle(Request r) {
				List<Store.Pic> pics = visible(r.store);
				Collections.sort(pics, new Comparator<Store.Pic>() {
					public int compare(Store.Pic a, Store.Pic b) {
						int d = b.likes.size() - a.likes.size();
						return d != 0 ? d : b.comments.size() - a.comments.size();
					}
				});
				return obj("recommend", picPage(r, pics));
			}
		});
		s.on("top", new StandInServer.Handler() {
			public Object handle(Request r) {
				return obj("top", top(r));
			}
		});
		s.on("feed", new StandInServer.Handler() {
			public Object handle(Request r) {
				return obj("feed", feed(r));
			}
		});
		s.on("pic", new StandInServer.Handler() {
			public Object handle(Request r) {
				Store.Pic p = r.store.pics.get(r.intParam("picid", 0));
				if ("standard".equals(r.param("view"))) {
					return p == null ? message(0, "照片不存在或已被删除") : obj("picinfo", picinfo(r, p));
				}
				if ("big".equals(r.param("view")) && p != null) {
					p.bigViews++;
					return message(1, "ok");
				}
				return null;
			}
		});
		s.on("comment", new StandInServer.Handler() {
			public Object handle(Request r) {
				if ("submit".equals(r.param("op"))) {
					return comment(r);
				}
				if (!"list".equals(r.param("op"))) {
					return null;
				}
				Store.Pic p = r.store.pics.get(r.intParam("id", 0));
				if (p == null) {
					return message(0, "照片不存在或已被删除");
				}
				List<Object> list = new ArrayList<Object>();
				List<Store.Comment> all = newestFirst(p.comments);
				int page = r.intParam("page", 1);
				for (Store.Comment c : slice(all, page, COMMENTS_PER_PAGE)) {
					list.add(comment(r.store, p, c));
				}
				return obj("comment", obj("nav", nav(all.size(), page, COMMENTS_PER_PAGE), "list", list));
			}
		});
		s.on("common", new StandInServer.Handler() {
			public Object handle(Request r) {
				if (!"report".equals(r.param("op"))) {
					return null;
				}
				if (!r.hasFormHash() || !r.store.pics.containsKey(r.intParam("id", 0))) {
					return message(0, "举报失败");
				}
				r.store.reports.add(r.form);
				return message(1, "举报成功");
			}
		});
		s.on(CLICK, new StandInServer.Handler() {
			public Object handle(Request r) {
				Store.Pic p = r.store.pics.get(r.intParam("picid", 0));
				Store.User u = r.user();
				if (p == null || u == null) {
					return message(0, "照片不存在或已被删除");
				}
				if (!p.likes.add(u.uid)) {
					return message(0, "您已经喜欢过这张照片了");
				}
				r.store.notice(p.uid, u.uid, "clickpic", "", p.id);
				return message(1, "操作成功");
			}
		});
	}

	/** tm=hotpic (most likes), newpic (newest), viewnum (most profile views) or newpro (newest users). */
	static Object top(Request r) {
		String tm = r.param("tm");
		if ("hotpic".equals(tm) || "newpic".equals(tm)) {
			List<Store.Pic> pics = visible(r.store);
			Collections.reverse(pics);
			if ("hotpic".equals(tm)) {
				Collections.sort(pics, new Comparator<Store.Pic>() {
					public int compare(Store.Pic a, Store.Pic b) {
						return b.likes.size() - a.likes.size();
					}
				});
			}
			return picPage(r, pics);
		}
		List<Store.User> users = new ArrayList<Store.User>(r.store.users.values());
		Collections.reverse(users);
		if ("viewnum".equals(tm)) {
			Collections.sort(users, new Comparator<Store.User>() {
				public int compare(Store.User a, Store.User b) {
					return b.viewnum - a.viewnum;
				}
			});
		}
		int page = r.intParam("page", 1);
		List<Object> list = new ArrayList<Object>();
		for (Store.User u : slice(users, page, USERS_PER_PAGE)) {
			list.add(obj("uid", u.uid, "username", name(u), "name", name(u), "domain", "", "dateline", u.dateline,
					"avatar", avatar(u), "sex", u.sex, "email", ""));
		}
		return obj("nav", nav(users.size(), page, USERS_PER_PAGE), "list", list);
	}

	/** The pictures of the users the request's user follows, newest first. */
	static Object feed(Request r) {
		Store.User me = r.user();
		List<Store.Pic> pics = new ArrayList<Store.Pic>();
		for (Store.Pic p : visible(r.store)) {
			if (me.following.contains(p.uid)) {
				pics.add(0, p);
			}
		}
		int page = r.intParam("page", 1);
		List<Object> list = new ArrayList<Object>();
		for (Store.Pic p : slice(pics, page, FEED_PER_PAGE)) {
			Store.User u = r.store.user(p.uid);
			list.add(obj("timestamp", p.dateline, "uid", p.uid, "picid", p.id, "avatar", avatar(u), "name", name(u),
					"filepath", p.filepath, "describe", p.title, "title", p.title, "take_place", place(p),
					"take_time", "", "click_16", p.likes.size(), "countcom", p.comments.size(),
					"isclick", p.likes.contains(me.uid) ? 1 : 0, "clickurl", clickurl(p),
					"comment", comments(r.store, p, 4)));
		}
		return obj("nav", nav(pics.size(), page, FEED_PER_PAGE), "list", list);
	}

	static Object picinfo(Request r, Store.Pic p) {
		Store.User u = r.store.user(p.uid);
		Store.Album a = r.store.albums.get(p.albumid);
		Store.User me = r.user();
		return obj("nav", nav(1, 1, 1), "list", obj("picid", p.id, "albumid", p.albumid,
				"albumname", a == null ? "" : a.name, "uid", p.uid, "comtotal", p.comments.size(), "avatar", avatar(u),
				"username", name(u), "uname", name(u), "resideprovince", u.province, "residecity", u.city,
				"picurl", p.filepath, "pictag", p.tag, "dateline", date(p.dateline), "click_16", p.likes.size(),
				"taketime", "", "takeplace", place(p), "takedescribe", p.title,
				"clicked", me != null && p.likes.contains(me.uid) ? 1 : 0, "clickurl", clickurl(p), "hash", "",
				"comment", comments(r.store, p, 4)));
	}

	/** op=submit: id=P, message=text. */
	static Object comment(Request r) {
		Store.Pic p = r.store.pics.get(r.intParam("id", 0));
		String text = r.form.get("message");
		if (!r.hasFormHash() || p == null || text == null || text.trim().length() == 0) {
			return message(0, "评论失败");
		}
		Store.Comment c = new Store.Comment();
		c.cid = r.store.nextId++;
		c.picid = p.id;
		c.authorid = r.user().uid;
		c.message = text;
		p.comments.add(c);
		r.store.notice(p.uid, c.authorid, "piccomment", text, p.id);
		return message(1, "评论成功");
	}

	/** Recommend and top lists: pictures of the albums everyone may see, in upload order. */
	static List<Store.Pic> visible(Store store) {
		List<Store.Pic> pics = new ArrayList<Store.Pic>();
		for (Store.Pic p : store.pics.values()) {
			Store.Album a = store.albums.get(p.albumid);
			if (a == null || a.friend == 0) {
				pics.add(p);
			}
		}
		return pics;
	}

	static Object picPage(Request r, List<Store.Pic> pics) {
		int page = r.intParam("page", 1);
		List<Object> list = new ArrayList<Object>();
		for (Store.Pic p : slice(pics, page, PICS_PER_PAGE)) {
			Store.Album a = r.store.albums.get(p.albumid);
			list.add(obj("picid", p.id, "albumid", p.albumid, "uid", p.uid, "dateline", date(p.dateline),
					"filepath", p.filepath, "username", name(r.store.user(p.uid)), "albumname", a == null ? "" : a.name,
					"pic", p.thumb));
		}
		return obj("nav", nav(pics.size(), page, PICS_PER_PAGE), "list", list);
	}

	/** The newest comments first, at most n of them. */
	static List<Object> comments(Store store, Store.Pic p, int n) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Comment c : newestFirst(p.comments)) {
			if (list.size() < n) {
				list.add(comment(store, p, c));
			}
		}
		return list;
	}

	static Map<String, Object> comment(Store store, Store.Pic p, Store.Comment c) {
		Store.User a = store.user(c.authorid);
		return obj("cid", c.cid, "uid", p.uid, "id", p.id, "authorid", c.authorid, "author", name(a), "name", name(a),
				"dateline", date(c.dateline), "message", c.message, "idtype", "picid", "avatar", avatar(a));
	}

	static <T> List<T> newestFirst(List<T> l) {
		List<T> copy = new ArrayList<T>(l);
		Collections.reverse(copy);
		return copy;
	}

	static String clickurl(Store.Pic p) {
		return CLICK.substring("/uchome/".length()) + "?picid=" + p.id;
	}

	static String place(Store.Pic p) {
		return p.province.length() == 0 ? "" : p.province + "," + p.city;
	}

	static String name(Store.User u) {
		return u == null || u.name == null ? "" : u.name;
	}
}
