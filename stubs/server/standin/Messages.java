package standin;

import static standin.StandInServer.avatar;
import static standin.StandInServer.date;
import static standin.StandInServer.message;
import static standin.StandInServer.nav;
import static standin.StandInServer.obj;
import static standin.StandInServer.slice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: private messages (do=pm) and notices (do=notice).
 */
public class Messages {
	static final int PER_PAGE = 10;

	static void register(StandInServer s) {
		s.on("pm", new StandInServer.Handler() {
			public Object handle(Request r) {
				String subop = r.param("subop");
				if ("send".equals(subop)) {
					return send(r);
				}
				if ("view".equals(subop)) {
					return view(r);
				}
				if ("delete".equals(subop)) {
					return delete(r);
				}
				if ("newnum".equals(subop)) {
					return newnum(r);
				}
				return "1".equals(r.param("more")) ? conversations(r) : null;
			}
		});
		s.on("notice", new StandInServer.Handler() {
			public Object handle(Request r) {
				if ("delete".equals(r.param("ntcop"))) {
					return deleteNotice(r);
				}
				return "1".equals(r.param("more")) ? notices(r) : null;
			}
		});
	}

	/** subop=send&touid=N: the posted "message" from the request's user to N. */
	static Object send(Request r) {
		Store.User to = r.store.user(r.intParam("touid", 0));
		String text = r.form.get("message");
		if (!r.hasFormHash() || to == null || text == null || text.trim().length() == 0) {
			return message(0, "消息发送失败");
		}
		Store.Pm pm = new Store.Pm();
		pm.pmid = r.store.nextId++;
		pm.from = r.user().uid;
		pm.to = to.uid;
		pm.message = text;
		r.store.pms.add(pm);
		return message(1, "发送成功");
	}

	/** The user's messages, newest first. */
	static List<Store.Pm> mine(Store store, int uid) {
		List<Store.Pm> l = new ArrayList<Store.Pm>();
		for (int i = store.pms.size() - 1; i >= 0; i--) {
			Store.Pm pm = store.pms.get(i);
			if (pm.from == uid || pm.to == uid) {
				l.add(pm);
			}
		}
		return l;
	}

	static int other(Store.Pm pm, int uid) {
		return pm.from == uid ? pm.to : pm.from;
	}

	/** more=1&page=N: one row per user I talk with, by the newest message; the rows shown are read. */
	static Object conversations(Request r) {
		int me = r.user().uid;
		Map<Integer, List<Store.Pm>> talks = new LinkedHashMap<Integer, List<Store.Pm>>();
		for (Store.Pm pm : mine(r.store, me)) {
			int o = other(pm, me);
			if (!talks.containsKey(o)) {
				talks.put(o, new ArrayList<Store.Pm>());
			}
			talks.get(o).add(pm);
		}
		int page = Math.max(1, r.intParam("page", 1));
		List<Object> list = new ArrayList<Object>();
		List<Integer> others = new ArrayList<Integer>(talks.keySet());
		for (int uid : slice(others, page, PER_PAGE)) {
			Store.User o = r.store.user(uid);
			List<Store.Pm> talk = talks.get(o.uid);
			Store.Pm last = talk.get(0);
			Map<String, Object> row = pmRow(last, o, me);
			row.put("msgfromid", o.uid);
			row.put("avatar", avatar(o));
			row.put("new", read(talk, me) ? 1 : 0);
			row.put("talknum", talk.size());
			list.add(row);
		}
		return obj("pmessage", obj("nav", nav(others.size(), page, PER_PAGE), "list", list));
	}

	/** subop=view&touid=T&page=N: the messages between me and T, newest first; those shown are read. */
	static Object view(Request r) {
		int me = r.user().uid;
		Store.User to = r.store.user(r.intParam("touid", 0));
		if (to == null) {
			return message(0, "用户不存在");
		}
		List<Store.Pm> talk = new ArrayList<Store.Pm>();
		for (Store.Pm pm : mine(r.store, me)) {
			if (other(pm, me) == to.uid) {
				talk.add(pm);
			}
		}
		int page = Math.max(1, r.intParam("page", 1));
		List<Store.Pm> shown = slice(talk, page, PER_PAGE);
		List<Object> list = new ArrayList<Object>();
		for (Store.Pm pm : shown) {
			Map<String, Object> row = pmRow(pm, to, me);
			row.put("avatar", avatar(r.store.user(pm.from)));
			list.add(row);
		}
		read(shown, me);
		return obj("pmessage", obj("nav", nav(talk.size(), page, PER_PAGE), "list", list));
	}

	/** A message as parseJsonForPrivateMessage reads it, in my talk with the user o (name, touid). */
	static Map<String, Object> pmRow(Store.Pm pm, Store.User o, int me) {
		return obj("pmid", pm.pmid, "name", o.name, "msgfromid", pm.from, "msgtoid", pm.to,
				"new", pm.isnew && pm.to == me ? 1 : 0, "message", pm.message,
				"dateline", date(pm.dateline, "yyyy-MM-dd"), "datelinetime", date(pm.dateline, "HH:mm"),
				"ismy", pm.from == me ? 1 : 0, "touid", o.uid, "replyid", pm.pmid);
	}

	/** Marks the messages to me as read; true when one of them was new. */
	static boolean read(List<Store.Pm> pms, int me) {
		boolean was = false;
		for (Store.Pm pm : pms) {
			if (pm.to == me && pm.isnew) {
				was = true;
				pm.isnew = false;
			}
		}
		return was;
	}

	/**
	 * subop=delete: dl=all&ids=T deletes my talk with T, dluid=U&pmid=P the message P of my talk with U.
	 */
	static Object delete(Request r) {
		int me = r.user().uid;
		boolean all = "all".equals(r.param("dl"));
		int with = all ? r.intParam("ids", 0) : r.intParam("dluid", 0);
		int pmid = r.intParam("pmid", 0);
		List<Store.Pm> gone = new ArrayList<Store.Pm>();
		for (Store.Pm pm : mine(r.store, me)) {
			if (all ? other(pm, me) == with : pm.pmid == pmid && (pm.from == with || pm.to == with)) {
				gone.add(pm);
			}
		}
		if (gone.isEmpty()) {
			return message(0, "消息不存在");
		}
		r.store.pms.removeAll(gone);
		return message(1, "删除成功");
	}

	/** subop=newnum: my new messages and new notices. */
	static Object newnum(Request r) {
		int me = r.user().uid;
		int pms = 0;
		for (Store.Pm pm : r.store.pms) {
			if (pm.to == me && pm.isnew) {
				pms++;
			}
		}
		int notes = 0;
		for (Store.Notice n : r.store.notices) {
			if (n.uid == me && n.isnew) {
				notes++;
			}
		}
		return obj("newnotice", obj("list", obj("newpm", pms, "allnotenum", notes)));
	}

	/** Each notice type's sentence. */
	static String note(String type) {
		if ("piccomment".equals(type)) {
			return "评论了你的照片";
		}
		if ("clickpic".equals(type)) {
			return "喜欢你的照片";
		}
		return "关注了你";
	}

	/** do=notice&more=1&page=N: my notices, newest first, as parseJsonForSystemMessage reads them; now read. */
	static Object notices(Request r) {
		int me = r.user().uid;
		List<Store.Notice> all = new ArrayList<Store.Notice>();
		for (int i = r.store.notices.size() - 1; i >= 0; i--) {
			if (r.store.notices.get(i).uid == me) {
				all.add(r.store.notices.get(i));
			}
		}
		int page = Math.max(1, r.intParam("page", 1));
		List<Object> list = new ArrayList<Object>();
		for (Store.Notice n : slice(all, page, PER_PAGE)) {
			Store.User a = r.store.user(n.authorid);
			Store.Pic p = r.store.pics.get(n.picid);
			list.add(obj("id", n.id, "picid", n.picid, "uid", n.uid, "type", n.type, "new", n.isnew ? 1 : 0,
					"authorid", a.uid, "author", a.name, "note", note(n.type),
					"dateline", date(n.dateline), "name", a.name, "avatar", avatar(a),
					"residecity", a.city, "filepath", p == null ? "" : p.thumb,
					"content", "piccomment".equals(n.type) ? n.note : "", "text", "", "ntxt", ""));
			n.isnew = false;
		}
		return obj("notemessage", obj("nav", nav(all.size(), page, PER_PAGE), "list", list));
	}

	/** ntcop=delete&noteid=N: one of my notices. */
	static Object deleteNotice(Request r) {
		int me = r.user().uid;
		int id = r.intParam("noteid", 0);
		for (Store.Notice n : r.store.notices) {
			if (n.id == id && n.uid == me) {
				r.store.notices.remove(n);
				return message(1, "删除成功");
			}
		}
		return message(0, "通知不存在");
	}

}
