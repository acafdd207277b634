package standin;

import static standin.StandInServer.message;

/**
 * Part of the stand-in server: private messages (do=pm) and notices (do=notice).
 */
public class Messages {
	static void register(StandInServer s) {
		s.on("pm", new StandInServer.Handler() {
			public Object handle(Request r) {
				if ("send".equals(r.param("subop"))) {
					return send(r);
				}
				return null;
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
}
