package standin;

import static standin.StandInServer.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Part of the stand-in server: the game box's catalogue, game.php?output=json&page=N (two games a page; no
 * page is page 1), from stubs/data/games/games.json. The catalogue is read through the store's files, so a
 * test may store another one at that path. Each game's gamesize is that of its APK file. The icons and APK
 * files beside it are served by their path (/uchome/games/…) as stored files, with Range.
 */
public class Games {
	static final String CATALOGUE = "/uchome/games/games.json";
	static final int PER_PAGE = 2;

	static void register(StandInServer s) {
		s.on("/uchome/game.php", new StandInServer.Handler() {
			public Object handle(Request r) throws Exception {
				List<Map<String, String>> all = new Gson().fromJson(
						new String(r.store.file(CATALOGUE), StandardCharsets.UTF_8),
						new TypeToken<List<Map<String, String>>>() {
						}.getType());
				int page = r.intParam("page", 1);
				List<Object> list = new ArrayList<Object>();
				for (int i = (page - 1) * PER_PAGE; i >= 0 && i < all.size() && i < page * PER_PAGE; i++) {
					Map<String, String> g = all.get(i);
					byte[] apk = r.store.file("/uchome" + g.get("gameaddr").substring(1));
					g.put("gamesize", String.format("%.1fKB", apk.length / 1024.0));
					list.add(g);
				}
				return obj("gamebox", obj("nav", StandInServer.nav(all.size(), page, PER_PAGE), "list", list));
			}
		});
	}
}
