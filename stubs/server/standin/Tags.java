package standin;

import static standin.StandInServer.obj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in server: the picture tags (do=ptag&view=all): those of stubs/data/tags.txt, then
 * those the pictures carry.
 */
public class Tags {
	static void register(StandInServer s) {
		s.on("ptag", new StandInServer.Handler() {
			public Object handle(Request r) throws IOException {
				Set<String> names = new LinkedHashSet<String>(Files.readAllLines(
						new java.io.File(Store.DATA, "tags.txt").toPath(), StandardCharsets.UTF_8));
				for (Store.Pic p : r.store.pics.values()) {
					if (p.tag.length() > 0) {
						names.add(p.tag);
					}
				}
				List<Object> list = new ArrayList<Object>();
				for (String n : names) {
					list.add(obj("ptagid", list.size() + 1, "name", n));
				}
				return obj("ptags", obj("nav", obj("count", list.size()), "list", list));
			}
		});
	}
}
