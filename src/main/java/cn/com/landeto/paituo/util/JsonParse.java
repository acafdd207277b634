/*
 * Converts JSON response strings into the app's bean objects with Gson, one public method per
 * response shape. A typical method parses the whole string with the shared static parser and
 * descends to one named top-level section. It then turns that section's "nav" object into a
 * PaginationInfo, walks its "list" array, and copies each field through parseJsonObject, which
 * yields a string or null. Numeric fields go through new Integer with null mapped to 0, and a few
 * flags become true only for the string "1". Methods that descend into a named section call
 * toString or getAsJsonObject on it without a check, so a missing section ends in a
 * NullPointerException instead of a null result.
 */
package cn.com.landeto.paituo.util;

import cn.com.landeto.paituo.bean.Album;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.City;
import cn.com.landeto.paituo.bean.Comment;
import cn.com.landeto.paituo.bean.CommentList;
import cn.com.landeto.paituo.bean.Concern;
import cn.com.landeto.paituo.bean.ConcernList;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.MyConcern;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.bean.MyProfile;
import cn.com.landeto.paituo.bean.MyProfileEdit;
import cn.com.landeto.paituo.bean.MyProfileViewAlbum;
import cn.com.landeto.paituo.bean.NewMessage;
import cn.com.landeto.paituo.bean.PaginationInfo;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.Preply;
import cn.com.landeto.paituo.bean.PrivateMessage;
import cn.com.landeto.paituo.bean.Province;
import cn.com.landeto.paituo.bean.Search;
import cn.com.landeto.paituo.bean.SearchList;
import cn.com.landeto.paituo.bean.Smessage;
import cn.com.landeto.paituo.bean.SystemMessage;
import cn.com.landeto.paituo.bean.Tag;
import cn.com.landeto.paituo.bean.Tags;
import cn.com.landeto.paituo.bean.TopHotPic;
import cn.com.landeto.paituo.bean.TopHotStar;
import cn.com.landeto.paituo.bean.TopHotStarItem;
import cn.com.landeto.paituo.bean.UpdateAPK;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.bean.ViewAlbum;
import cn.com.landeto.paituo.bean.ViewAlbumPhoto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonParse {
	/**
	 * Static, so every instance shares one parser, and only the constructor assigns it. Until at
	 * least one JsonParse has been constructed the field is null, and every public method fails
	 * with a NullPointerException at its first parse call. Each new instance replaces the shared
	 * parser.
	 */
	private static JsonParser jsonparer;

	/**
	 * Must run before any parsing method is used, because it is the only place that initialises
	 * the static parser.
	 */
	public JsonParse() {
		jsonparer = new JsonParser();
	}

	/**
	 * Builds one AlbumPic per element of a picture array, used by the recommend and top-picture
	 * responses. A null array gives an empty list, never null.
	 */
	private List<AlbumPic> parseJsonForPicJsonArray(JsonArray jsonarray,
			PaginationInfo pageInfo) {
		List<AlbumPic> l = new ArrayList<AlbumPic>();
		if (jsonarray != null) {
			int count = jsonarray.size();
			final String picid = "picid";
			final String albumid = "albumid";
			final String uid = "uid";
			final String dateline = "dateline";
			final String filepath = "filepath";
			// the thumbnail is taken from the same field as the full image
			final String thumb = "filepath";
			final String userName = "username";
			final String albumName = "albumname";
			final String pic = "pic";
			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				// Each element must be a JSON object; any other element throws from
				// getAsJsonObject and aborts the whole list.
				JsonObject object = entity.getAsJsonObject();
				AlbumPic ap = new AlbumPic();
				// The same PaginationInfo instance is handed to every picture, so changing it
				// through one AlbumPic changes it for all pictures of the page.
				ap.setPageInfo(pageInfo);
				String temp = null;

				temp = parseJsonObject(object, picid);
				// Conversion rule used for every integer field in this class: an absent or
				// JSON-null key gives 0, and "12" gives 12. A string that isn't a plain integer,
				// such as "" or "12.0" from a JSON number 12.0, throws NumberFormatException to
				// the caller.
				ap.setPicId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, albumid);
				ap.setAlbumId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, uid);
				ap.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, dateline);
				ap.setDateLine(temp);

				temp = parseJsonObject(object, filepath);
				ap.setFilePath(temp);

				temp = parseJsonObject(object, thumb);
				ap.setThumb(temp);

				temp = parseJsonObject(object, userName);
				ap.setUserName(temp);

				temp = parseJsonObject(object, albumName);
				ap.setAlbumName(temp);

				temp = parseJsonObject(object, pic);
				ap.setPic(temp);

				l.add(ap);
			}
			return l;
		}
		return l;
	}

	/**
	 * Maps an album array into Album beans. Unlike the picture parser, it tolerates entries that
	 * are empty arrays, and a null array gives an empty list.
	 */
	private List<Album> parseJsonForAlbumJsonArray(JsonArray jsonarray) {
		List<Album> ls = new ArrayList<Album>();
		if (jsonarray != null) {
			int count = jsonarray.size();
			final String albumid = "albumid";
			final String albumname = "albumname";
			final String picnum = "picnum";
			final String pic = "pic";// 图片url

			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				String entityString = entity.toString();
				// An entry whose JSON text is "[]" (an empty array in place of an album object) is
				// skipped. Any other entry that is not an object still throws at getAsJsonObject.
				if (entityString != null && !entityString.trim().equals("")
						&& !entityString.equals("[]")) {
					JsonObject object = entity.getAsJsonObject();
					Album mca = new Album();
					String temp = null;

					temp = parseJsonObject(object, albumid);
					mca.setAlbumid(temp == null ? 0 : new Integer(temp)
							.intValue());

					temp = parseJsonObject(object, albumname);
					mca.setAlbumname(temp);

					temp = parseJsonObject(object, picnum);
					mca.setPicnum(temp == null ? 0 : new Integer(temp)
							.intValue());

					temp = parseJsonObject(object, pic);
					mca.setPic(temp);

					ls.add(mca);
				}
			}
			return ls;
		}
		return ls;
	}

	/**
	 * Maps the small picture array nested in each fan entry, reading only ids, filepath and a
	 * separate "thumb" key; the user and album fields stay unset. Null input gives an empty list.
	 */
	private List<AlbumPic> parseJsonForAlbumPicJsonArray(JsonArray jsonarray) {
		List<AlbumPic> ls = new ArrayList<AlbumPic>();
		if (jsonarray != null) {
			int count = jsonarray.size();
			final String picid = "picid";
			final String albumid = "albumid";
			final String filepath = "filepath";
			final String thumb = "thumb";// 图片url

			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				String entityString = entity.toString();
				if (entityString != null && !entityString.trim().equals("")
						&& !entityString.equals("[]")) {
					JsonObject object = entity.getAsJsonObject();
					AlbumPic mca = new AlbumPic();
					String temp = null;

					temp = parseJsonObject(object, picid);
					mca.setPicId(temp == null ? 0 : new Integer(temp)
							.intValue());

					temp = parseJsonObject(object, albumid);
					mca.setAlbumId(temp == null ? 0 : new Integer(temp)
							.intValue());

					temp = parseJsonObject(object, filepath);
					mca.setFilePath(temp);

					temp = parseJsonObject(object, thumb);
					mca.setThumb(temp);

					ls.add(mca);
				}
			}
			return ls;
		}
		return ls;
	}

	/**
	 * Reads the four paging counters from a "nav" object, each defaulting to 0 when absent. nav
	 * must be a non-null JSON object, otherwise getAsJsonObject throws.
	 */
	private PaginationInfo parseJsonForPageInfo(JsonElement nav) {
		PaginationInfo pageinfo = new PaginationInfo();
		JsonObject object = nav.getAsJsonObject();
		String count = "count";
		String total = "total";
		String current = "current";
		String perpage = "perpage";
		String temp = null;

		temp = parseJsonObject(object, count);
		pageinfo.setCount(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, total);
		pageinfo.setTotal(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, current);
		pageinfo.setCurrent(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, perpage);
		pageinfo.setPerPage(temp == null ? 0 : new Integer(temp).intValue());

		return pageinfo;
	}

	/**
	 * Expects {"recommend":{"nav":{...},"list":[...]}} and returns the pictures, each carrying the
	 * page info. The list itself holds no separate paging data.
	 */
	public List<AlbumPic> parseJsonForRecommend(String jsonData) {
		String recommend = "recommend";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(recommend);
		String nav = "nav";
		// The section is serialised with toString and parsed again, which yields an equivalent
		// tree. The same round trip is repeated for "list", so the section text is parsed twice.
		JsonElement navJson = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject().get(nav);
		String list = "list";
		JsonArray jsonarray = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject().getAsJsonArray(list);

		return parseJsonForPicJsonArray(jsonarray,
				parseJsonForPageInfo(navJson));

	}

	/**
	 * Same layout as the recommend response but under "top", and the result also keeps the page
	 * info on the TopHotPic wrapper.
	 */
	public TopHotPic parseJsonForTop(String jsonData) {
		TopHotPic top = new TopHotPic();
		String mtop = "top";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(mtop);
		JsonObject objecttop = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		String nav = "nav";
		JsonElement navJson = objecttop.get(nav);
		String list = "list";
		JsonArray jsonarray = objecttop.getAsJsonArray(list);

		// One PaginationInfo is created and stored both on the wrapper and on every picture in the
		// list.
		PaginationInfo pageinfo = parseJsonForPageInfo(navJson);
		top.setPageInfo(pageinfo);
		top.setAlbumPicList(parseJsonForPicJsonArray(jsonarray, pageinfo));
		return top;
	}

	/**
	 * Reads "top.nav" into page info and "top.list" into star users. An absent list leaves an
	 * empty, non-null list on the result.
	 */
	public TopHotStar parseJsonForTopStar(String jsonData) {
		TopHotStar tps = new TopHotStar();
		String top = "top";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(top);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		String nav = "nav";
		// 分页信息
		JsonElement navJson = jsonDatasObject.get(nav);
		tps.setPageInfo(parseJsonForPageInfo(navJson));

		// 用户信息
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		List<TopHotStarItem> l = new ArrayList<TopHotStarItem>();
		if (jsonarray != null) {
			int count = jsonarray.size();
			final String uid = "uid";
			final String username = "username";
			final String name = "name";
			final String domain = "domain";
			final String dateline = "dateline";
			final String avatar = "avatar";
			final String sex = "sex";
			final String email = "email";

			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				TopHotStarItem item = new TopHotStarItem();
				String temp = null;

				temp = parseJsonObject(object, uid);
				item.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, username);
				item.setUsername(temp);

				temp = parseJsonObject(object, name);
				item.setName(temp);

				temp = parseJsonObject(object, domain);
				item.setDomain(temp);

				temp = parseJsonObject(object, dateline);
				// The "dateline" string is stored through setDataline, the setter name this bean
				// exposes.
				item.setDataline(temp);

				temp = parseJsonObject(object, avatar);
				item.setAvatar(temp);

				temp = parseJsonObject(object, sex);
				item.setSex(temp);

				temp = parseJsonObject(object, email);
				item.setEmail(temp);

				l.add(item);
			}
		}
		tps.setList(l);

		return tps;
	}

	/**
	 * Reads {"message":{"code":..,"msg":..,"toUrl":..}}. A missing code becomes 0, and a
	 * non-integer code throws NumberFormatException.
	 */
	public UploadReturnMessage parseJsonForUpload(String jsonData) {
		UploadReturnMessage um = new UploadReturnMessage();
		String messagestr = "message";
		JsonElement jsonElement = jsonparer.parse(jsonData).getAsJsonObject()
				.get(messagestr);
		JsonObject object = jsonElement.getAsJsonObject();
		String codestr = "code";
		String msgstr = "msg";
		String tourl = "toUrl";
		String temp = null;

		temp = parseJsonObject(object, codestr);
		um.setCode(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, msgstr);
		um.setMsg(temp);

		temp = parseJsonObject(object, tourl);
		um.setToUrl(temp);

		return um;
	}

	/**
	 * Extracts "form.formhash". If "form" is missing, form is null and toString throws; a missing
	 * formhash inside it gives null.
	 */
	public FormHash parseJsonForFormHash(String jsonData) {
		FormHash fm = new FormHash();
		String formStr = "form";
		String formhash = "formhash";
		String temp = null;

		JsonElement form = jsonparer.parse(jsonData).getAsJsonObject()
				.get(formStr);

		// parseEntity re-parses the form section's JSON text, so the form value must be a JSON
		// object.
		temp = parseEntity(form.toString(), formhash);
		fm.setFormhash(temp);

		return fm;
	}

	/**
	 * Returns six values from "sinainfo.list" in a fixed order, each null when its key is absent.
	 * The index is the only way callers can tell the values apart.
	 */
	public ArrayList<String> parseJsonForclient(String jsonData) {// 对新浪微博的key和密匙的接收
		ArrayList<String> arrayList = new ArrayList<String>();
		String sinainfo = "sinainfo";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(sinainfo);

		String list = "list";
		JsonElement jsonList = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject().get(list);

		String client_id = parseEntity(jsonList.toString(), "client_id");
		String client_secret = parseEntity(jsonList.toString(), "client_secret");
		String redirect_uri = parseEntity(jsonList.toString(), "redirect_uri");
		String curl = parseEntity(jsonList.toString(), "curl");
		String oauth_token = parseEntity(jsonList.toString(), "oauth_token");
		String oauth_token_secret = parseEntity(jsonList.toString(),
				"oauth_token_secret");

		// The order matters to callers: 0 client_id, 1 client_secret, 2 redirect_uri, 3 curl, 4
		// oauth_token, 5 oauth_token_secret.
		arrayList.add(client_id);
		arrayList.add(client_secret);
		arrayList.add(redirect_uri);
		arrayList.add(curl);
		arrayList.add(oauth_token);
		arrayList.add(oauth_token_secret);

		return arrayList;
	}

	/**
	 * 我的关注
	 */
	public ConcernList parseJsonForConcern(String jsonData) {
		// Reads the "feed" section. nav becomes page info, and each list object becomes a Concern
		// with picture details, like state and any attached comments.
		ConcernList mc = new ConcernList();
		String feed = "feed";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(feed);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		// 分页信息
		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		mc.setPageInfo(parseJsonForPageInfo(navJson));

		// 关注信息
		List<Concern> concerns = new ArrayList<Concern>();
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		if (jsonarray != null) {
			int count = jsonarray.size();

			final String timestamp = "timestamp";
			final String uid = "uid";
			final String picid = "picid";
			final String avatar = "avatar";
			final String name = "name";
			final String filepath = "filepath";
			final String describe = "describe";
			final String title = "title";
			final String take_place = "take_place";
			final String take_time = "take_time";
			final String click_16 = "click_16";
			final String countcom = "countcom";
			final String isclick = "isclick";
			final String clickurl = "clickurl";
			final String commentStr = "comment";
			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				Concern mcl = new Concern();
				String temp = null;

				// The timestamp is parsed as an int, so a value beyond 2147483647 throws
				// NumberFormatException.
				temp = parseJsonObject(object, timestamp);
				mcl.setTimestamp(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, uid);
				mcl.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, picid);
				mcl.setPicid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, avatar);
				mcl.setAvatar(temp);

				temp = parseJsonObject(object, name);
				mcl.setName(temp);

				temp = parseJsonObject(object, filepath);
				mcl.setFilepath(temp);

				temp = parseJsonObject(object, describe);
				mcl.setDescribe(temp);

				// Server keys and bean setters differ here: "title" goes to picName, "take_place"
				// to picPlace and "take_time" to picDate.
				temp = parseJsonObject(object, title);
				mcl.setPicName(temp);
				
				temp = parseJsonObject(object, take_place);
				mcl.setPicPlace(temp);

				temp = parseJsonObject(object, take_time);
				mcl.setPicDate(temp);

				temp = parseJsonObject(object, click_16);
				mcl.setClick_16(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, countcom);
				mcl.setCountcom(temp == null ? 0 : new Integer(temp)
						.intValue());

				// Only the string "1" sets clicked. An absent key, "0", or a JSON boolean true
				// (which reads as "true") all leave it false.
				temp = parseJsonObject(object, isclick);
				boolean clicked = false;
				if (temp != null) {
					if (temp.equals("1")) {
						clicked = true;
					} else {
						clicked = false;
					}
				}
				mcl.setClick(clicked);

				temp = parseJsonObject(object, clickurl);
				mcl.setClickURL(temp);
				
				// getAsJsonArray gives null when "comment" is absent, and then setComments is not
				// called, so the Concern keeps its own default. A non-array value under "comment"
				// fails the cast in Gson.
				JsonArray jsonarrayComment = object
						.getAsJsonArray(commentStr);
				if (jsonarrayComment != null
						&& !jsonarrayComment.toString().equals(""))
					mcl.setComments(parseJsonForComment(jsonarrayComment));
				concerns.add(mcl);
			}
		}
		mc.setConcerns(concerns);

		return mc;
	}

	/**
	 * 我的粉丝
	 */
	public MyConcern parseJsonForMyConcern(String jsonData) {
		// Reads the "follow" section into a MyConcern. Each list entry describes one fan,
		// including up to a page of that fan's pictures under the nested "pic" array.
		MyConcern mc = new MyConcern();
		String follow = "follow";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(follow);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		String nav = "nav";
		// 分页信息
		JsonElement navJson = jsonDatasObject.get(nav);
		mc.setPageInfo(parseJsonForPageInfo(navJson));
		// 我的粉丝信息
		List<MyConcernList> l = new ArrayList<MyConcernList>();
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		if (jsonarray != null) {
			int count = jsonarray.size();

			final String follow_id = "follow_id";
			final String uid = "uid";
			final String username = "username";
			final String mname = "name";
			final String domain = "domain";
			final String dateline = "dateline";
			final String avatar = "avatar";
			final String sex = "sex";
			final String email = "email";
			final String resideprovince = "resideprovince";
			final String residecity = "residecity";
			final String spacenote = "spacenote";
			final String followednum = "followednum";
			final String picnum = "picnum";
			final String followstat = "followstat"; // 是否成为好友 0否,1是,2互为好友
			final String picstr = "pic";
			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				MyConcernList mcl = new MyConcernList();
				String temp = null;

				temp = parseJsonObject(object, follow_id);
				mcl.setFollowId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, uid);
				// The entry's "uid" and "username" are stored as the fan's id and username.
				mcl.setFansUId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, username);
				mcl.setFansUserName(temp);

				temp = parseJsonObject(object, mname);
				mcl.setFansName(temp);

				temp = parseJsonObject(object, domain);
				mcl.setDomain(temp);

				temp = parseJsonObject(object, dateline);
				mcl.setDateline(temp);

				temp = parseJsonObject(object, avatar);
				mcl.setAvatar(temp);

				temp = parseJsonObject(object, sex);
				mcl.setSex(temp);

				temp = parseJsonObject(object, email);
				mcl.setEmail(temp);

				temp = parseJsonObject(object, resideprovince);
				mcl.setResideprovince(temp);

				temp = parseJsonObject(object, residecity);
				mcl.setResidecity(temp);

				temp = parseJsonObject(object, spacenote);
				mcl.setSpacenote(temp);

				temp = parseJsonObject(object, followednum);
				mcl.setFollowednum(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, picnum);
				mcl.setPicnum(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, followstat);
				// Per the key comment above, 0 means not friends, 1 means friends and 2 means
				// mutual.
				mcl.setFollowstat(temp == null ? 0 : new Integer(temp)
						.intValue());

				// parseArray re-parses the whole entry from its JSON text to find "pic". A missing
				// "pic" yields null, which parseJsonForAlbumPicJsonArray turns into an empty list.
				JsonArray jsonArrayPic = parseArray(entity.toString(), picstr);
				mcl.setAlbumPicList(parseJsonForAlbumPicJsonArray(jsonArrayPic));

				l.add(mcl);
			}
		}
		mc.setMyConcernLists(l);

		return mc;
	}

	/**
	 * Reads "profile.user" for the user fields and "profile.album" for the album list. A missing
	 * "user" object throws at getAsJsonObject.
	 */
	public MyProfile parseJsonForMyProfile(String jsonData) {
		MyProfile myProfile = new MyProfile();
		String profile = "profile";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(profile);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();

		String user = "user";
		JsonElement userJson = jsonDatasObject.get(user);
		JsonObject object = userJson.getAsJsonObject();
		final String uid = "uid";
		final String avatar = "avatar";
		final String self = "self"; // 我的个人中心(默认值)：1
		final String name = "name";
		final String sex = "sex";
		final String age = "age";
		final String resideProvince = "resideprovince";
		final String resideCity = "residecity";
		final String note = "note";
		final String albumNum = "albumnum";
		final String followingNum = "followingnum"; // 关注人数,0:未关注
		final String followedNum = "followednum";
		final String viewNum = "viewnum";
		final String followStat = "followstat"; // 是否成为好友 0否：1是：2互为好友
		final String ignoreStat = "ignorestate"; // 1是: 0否
		String temp = null;

		temp = parseJsonObject(object, uid);
		myProfile.setUid(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, avatar);
		myProfile.setAvatar(temp);

		temp = parseJsonObject(object, self);
		myProfile.setSelf(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, name);
		myProfile.setName(temp);

		temp = parseJsonObject(object, sex);
		// Maps the numeric sex code to display text: "1" gives 男, "2" gives 女, and anything else,
		// including an absent key, gives 未知. Comparing with "1".equals avoids a null check.
		if ("1".equals(temp)) {
			myProfile.setSex("男");
		} else if ("2".equals(temp)) {
			myProfile.setSex("女");
		} else {
			myProfile.setSex("未知");
		}

		temp = parseJsonObject(object, age);
		myProfile.setAge(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, resideProvince);
		myProfile.setResideProvince(temp);

		temp = parseJsonObject(object, resideCity);
		myProfile.setResideCity(temp);

		temp = parseJsonObject(object, note);
		myProfile.setNote(temp);

		temp = parseJsonObject(object, albumNum);
		myProfile.setAlbumNum(temp == null ? 0 : new Integer(temp).intValue());

		// 0 here means the user follows nobody, per the key comment above.
		temp = parseJsonObject(object, followingNum);
		myProfile.setFollowingNum(temp == null ? 0 : new Integer(temp)
				.intValue());

		temp = parseJsonObject(object, followedNum);
		myProfile.setFollowedNum(temp == null ? 0 : new Integer(temp)
				.intValue());

		temp = parseJsonObject(object, viewNum);
		myProfile.setViewNum(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, followStat);
		myProfile.setFollowstat(temp == null ? 0 : new Integer(temp).intValue());

		// 加入黑名单: true 是 false否
		boolean isBlack = false;
		// The key read is "ignorestate"; only "1" marks the user as blacklisted, and every other
		// value or absence leaves false.
		temp = parseJsonObject(object, ignoreStat);
		if (temp != null) {
			if (temp.equals("1")) {
				isBlack = true;
			} else {
				isBlack = false;
			}
		}
		myProfile.setBlack(isBlack);

		String album = "album";
		// A missing "album" array gives null here and then an empty album list.
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(album);
		myProfile.setAlbumList(parseJsonForAlbumJsonArray(jsonarray));

		return myProfile;
	}

	/* 准备更改个人信息 */
	public MyProfileEdit parseJsonForMyProfileEdit(String jsonData) {
		// Reads the editable profile fields from "profile.user", plus the province choices as a
		// JSON array and the city choices as the keys of "profile.city". Both the province array
		// and the city element must be present, otherwise a NullPointerException is thrown.
		MyProfileEdit edit = new MyProfileEdit();
		String profile = "profile";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(profile);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		final String userStr = "user";
		JsonElement userJson = jsonDatasObject.get(userStr);
		JsonObject object = userJson.getAsJsonObject();
		final String uid = "uid";
		final String name = "name";
		final String sex = "sex";
		final String age = "age";
		final String note = "spacenote";
		final String avatar = "avatar";
		final String provice = "resideprovince";
		final String city = "residecity";

		String temp = null;
		temp = parseJsonObject(object, uid);
		edit.setuId(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, name);
		edit.setName(temp);

		temp = parseJsonObject(object, sex);
		if ("1".equals(temp)) {
			edit.setSex("男");
		} else if ("2".equals(temp)) {
			edit.setSex("女");
		} else {
			edit.setSex("未知");
		}

		temp = parseJsonObject(object, age);
		edit.setAge(temp == null ? 0 : new Integer(temp).intValue());

		// The note comes from "spacenote" and may be wrapped in a CDATA marker, which parseCDATA
		// strips.
		temp = parseJsonObject(object, note);
		temp = parseCDATA(temp);
		edit.setNote(temp);

		temp = parseJsonObject(object, avatar);
		edit.setAvatar(temp);

		temp = parseJsonObject(object, provice);
		edit.setResideprovince(temp);

		temp = parseJsonObject(object, city);
		edit.setResidecity(temp);

		// 省
		String provicestr = "province";
		// Not null-checked: an absent "province" array throws. Each element must be a primitive,
		// since getAsString is called on it.
		JsonArray provinceJson = jsonDatasObject.getAsJsonArray(provicestr);
		String[] province = new String[provinceJson.size()];
		int count = provinceJson.size();
		for (int i = 0; i < count; i++) {
			JsonElement entity = provinceJson.get(i);
			province[i] = entity.getAsString();
		}
		edit.setProvince(province);

		// 城市
		String citystr = "city";
		JsonElement jsonel = jsonDatasObject.get(citystr);
		// Only the object's keys are kept. For {"a":"1","b":"2"} the result is ["a","b"].
		String[] citys = json2array(jsonel.toString());
		edit.setCity(citys);

		return edit;
	}

	/**
	 * Unlike the other methods, this one reads "province" directly from the root object. The
	 * parse, toString and parse again round trip yields the same tree.
	 */
	public Province parseJsonForProvince(String jsonData) {
		Province p = new Province();
		JsonElement jsonDatas = jsonparer.parse(jsonData);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		final String provicestr = "province";
		JsonArray provinceJson = jsonDatasObject.getAsJsonArray(provicestr);
		String[] province = new String[provinceJson.size()];
		int count = provinceJson.size();
		for (int i = 0; i < count; i++) {
			JsonElement entity = provinceJson.get(i);
			province[i] = entity.getAsString();
		}
		p.setNames(province);
		return p;
	}

	/**
	 * Returns the keys of "profile.city" as city names via json2array, so {"x":"..","y":".."}
	 * gives ["x","y"].
	 */
	public City parseJsonForCity(String jsonData) {
		City c = new City();
		String profile = "profile";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(profile);
		String citystr = "city";
		JsonElement jsonel = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject().get(citystr);
		String[] citys = json2array(jsonel.toString());
		c.setNames(citys);
		return c;
	}

	/**
	 * 查看普通用户
	 */
	public MyProfileViewAlbum parseJsonForMyProfileViewAlbum(String jsonData) {
		// Reads "album.nav" and "album.list" into a MyProfileViewAlbum. An absent list leaves an
		// empty list on the result.
		MyProfileViewAlbum mva = new MyProfileViewAlbum();
		String album = "album";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(album);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		String nav = "nav";

		JsonElement navjson = jsonDatasObject.get(nav);
		mva.setPaginationInfo(parseJsonForPageInfo(navjson));

		String listStr = "list";
		JsonArray ja = jsonDatasObject.getAsJsonArray(listStr);
		List<ViewAlbum> l = new ArrayList<ViewAlbum>();
		if (ja != null) {
			int count = ja.size();
			for (int i = 0; i < count; i++) {
				JsonElement entity = ja.get(i);
				JsonObject object = entity.getAsJsonObject();
				ViewAlbum item = new ViewAlbum();
				String temp = null;

				temp = parseJsonObject(object, "albumid");
				item.setAlbumid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "albumname");
				item.setAlbumname(temp);

				temp = parseJsonObject(object, "uid");
				item.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "username");
				item.setUsername(temp);

				temp = parseJsonObject(object, "updatetime");
				item.setUpdatetime(temp);

				temp = parseJsonObject(object, "picnum");
				item.setPicnum(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "pic");
				item.setPic(temp);

				// "friend" is an integer flag, defaulting to 0 when absent.
				temp = parseJsonObject(object, "friend");
				item.setFriend(temp == null ? 0 : new Integer(temp).intValue());
				l.add(item);
			}

		}
		mva.setList(l);
		return mva;
	}

	/**
	 * Reads pic.nav and pic.list. Unlike parseJsonForPicJsonArray, thumb here has its own key.
	 */
	public ViewAlbumPhoto parseJosnForViewAlbumPhoto(String jsonData) {
		ViewAlbumPhoto vb = new ViewAlbumPhoto();
		String pic = "pic";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(pic);
		JsonObject jsonDatasobject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		String nav = "nav";
		JsonElement navjson = jsonDatasobject.get(nav);
		// Page info is kept only on the ViewAlbumPhoto container here; the individual AlbumPic
		// objects get none, unlike the recommend and top responses.
		vb.setPageInfo(parseJsonForPageInfo(navjson));

		String listStr = "list";
		JsonArray ja = jsonDatasobject.getAsJsonArray(listStr);
		List<AlbumPic> l = new ArrayList<AlbumPic>();
		if (ja != null) {
			int count = ja.size();
			for (int i = 0; i < count; i++) {
				JsonElement entity = ja.get(i);
				JsonObject object = entity.getAsJsonObject();
				AlbumPic ap = new AlbumPic();
				String temp = null;

				temp = parseJsonObject(object, "picid");
				ap.setPicId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "albumid");
				ap.setAlbumId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "uid");
				ap.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, "dateline");
				ap.setDateLine(temp);

				temp = parseJsonObject(object, "filepath");
				ap.setFilePath(temp);

				temp = parseJsonObject(object, "thumb");
				ap.setThumb(temp);

				temp = parseJsonObject(object, "pic");
				ap.setPic(temp);

				l.add(ap);
			}
		}
		vb.setList(l);
		return vb;
	}

	/**
	 * Tags
	 */
	public Tags parseJsonForTags(String jsonData) {
		// Reads "ptags". Only the "count" of its nav is used, not the full paging info, and each
		// list object becomes a Tag with id and name.
		Tags ts = new Tags();
		String Ptags = "ptags";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(Ptags);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();

		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		JsonObject object = navJson.getAsJsonObject();
		String count = "count";
		String temp = parseJsonObject(object, count);
		ts.setCount(temp == null ? 0 : new Integer(temp).intValue());

		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		// A LinkedList keeps tags in server order; an absent list leaves it empty.
		LinkedList<Tag> l = new LinkedList<Tag>();
		if (jsonarray != null) {
			int c = jsonarray.size();
			for (int i = 0; i < c; i++) {
				JsonElement entry = jsonarray.get(i);
				JsonObject tagObject = entry.getAsJsonObject();
				Tag t = new Tag();
				temp = parseJsonObject(tagObject, "ptagid");
				t.setpTagId(temp == null ? 0 : new Integer(temp).intValue());
				temp=parseJsonObject(tagObject, "name");
				t.setName(temp);
				l.add(t);
			}
		}
		ts.setList(l);
		return ts;
	}

	/**
	 * 图片详情
	 */
	public Photo parseJsonForPhoto(String jsonData) {
		// Reads "picinfo". nav becomes page info, while "list" here holds a single photo object
		// rather than an array, so getAsJsonObject on it throws if it is an array or absent.
		Photo photo = new Photo();
		String picinfo = "picinfo";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(picinfo);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();

		String nav = "nav";
		// 分页信息
		JsonElement navJson = jsonDatasObject.get(nav);
		photo.setPageInfo(parseJsonForPageInfo(navJson));

		// 照片信息
		String listStr = "list";
		JsonElement jsonPhoto = jsonDatasObject.get(listStr);
		JsonObject object = jsonPhoto.getAsJsonObject();
		String picid = "picid";
		String albumid = "albumid";
		String albumname = "albumname";
		String uid = "uid";
		String comtotal = "comtotal";
		String avatar = "avatar";
		String username = "username";
		String uname = "uname";
		String resideprovince = "resideprovince";
		String residecity = "residecity";
		String picurl = "picurl";
		String pictag = "pictag";
		String dateline = "dateline";
		String click_16="click_16";
		String taketime = "taketime";
		String takeplace = "takeplace";
		String takedescribe = "takedescribe";
		String clicked = "clicked";
		String clickurl = "clickurl";
		String hash = "hash";
		String temp = null;

		temp = parseJsonObject(object, picid);
		photo.setPicid(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, albumid);
		photo.setAlbumid(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, albumname);
		photo.setAlbumname(temp);

		temp = parseJsonObject(object, uid);
		photo.setUid(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, comtotal);
		photo.setComtotal(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, avatar);
		photo.setAvatar(temp);

		temp = parseJsonObject(object, username);
		photo.setUsername(temp);

		temp = parseJsonObject(object, uname);
		photo.setUname(temp);

		temp = parseJsonObject(object, resideprovince);
		photo.setResideprovince(temp);

		temp = parseJsonObject(object, residecity);
		photo.setResidecity(temp);

		temp = parseJsonObject(object, picurl);
		photo.setPicurl(temp);

		temp = parseJsonObject(object, pictag);
		photo.setTag(temp);

		temp = parseJsonObject(object, dateline);
		photo.setDateline(temp);

		temp = parseJsonObject(object, click_16);
		// The server's "click_16" count is stored through setClick_9, the setter this bean
		// exposes.
		photo.setClick_9(temp == null ? 0 : new Integer(temp).intValue());

		temp = parseJsonObject(object, taketime);
		photo.setTaketime(temp);

		temp = parseJsonObject(object, takeplace);
		photo.setTakepalce(temp);

		temp = parseJsonObject(object, takedescribe);
		photo.setTakedescribe(temp);

		// As in the other flags, only "1" makes clicked true.
		temp = parseJsonObject(object, clicked);
		boolean c = false;
		if (temp != null) {
			if (temp.equals("1")) {
				c = true;
			} else {
				c = false;
			}
		}
		photo.setClicked(c);

		temp = parseJsonObject(object, clickurl);
		photo.setClickurl(temp);

		temp = parseJsonObject(object, hash);
		photo.setHash(temp);

		// The "comment" array is passed on without a null check, and parseJsonForComment calls
		// size on it at once, so a photo without a "comment" key throws a NullPointerException.
		JsonArray jsonarray = object.getAsJsonArray("comment");
		photo.setComments(parseJsonForComment(jsonarray));
		return photo;
	}

	/**
	 * 更新Apk
	 */
	public UpdateAPK parseJsonForUpdateAPK(String jsondata) {

		// Reads the release update info from "version" using the "ver_" keys. The size must be an
		// integer string or absent (0).
		UpdateAPK updateAPK = new UpdateAPK();
		String version = "version";
		JsonElement jsonDatas = jsonparer.parse(jsondata).getAsJsonObject()
				.get(version);
		JsonObject object = jsonDatas.getAsJsonObject();

		String temp = null;

		final String ver_vtname = "ver_vtname";
		final String ver_vtnumber = "ver_vtnumber";
		final String ver_vtinfo = "ver_vtinfo";
		final String ver_vtfile = "ver_vtfile";
		final String ver_vtsize = "ver_vtsize";

		temp = parseJsonObject(object, ver_vtname);
		updateAPK.setName(temp);

		temp = parseJsonObject(object, ver_vtnumber);
		updateAPK.setVersion(temp);

		temp = parseJsonObject(object, ver_vtfile);
		updateAPK.setPath(temp);

		temp = parseJsonObject(object, ver_vtinfo);
		updateAPK.setDesc(temp);

		temp = parseJsonObject(object, ver_vtsize);
		updateAPK.setSize(temp == null ? 0 : new Integer(temp).intValue());

		return updateAPK;
	}

	public UpdateAPK parseJsonForUpdateTestAPK(String jsondata) {

		// Same structure as parseJsonForUpdateAPK and the same "version" section, but it reads the
		// "formal_" keys, so both results can come from one response.
		UpdateAPK updateAPK = new UpdateAPK();
		String version = "version";
		JsonElement jsonDatas = jsonparer.parse(jsondata).getAsJsonObject()
				.get(version);
		JsonObject object = jsonDatas.getAsJsonObject();

		String temp = null;

		final String ver_vtname = "formal_vtname";
		final String ver_vtnumber = "formal_vtnumber";
		final String ver_vtinfo = "formal_vtinfo";
		final String ver_vtfile = "formal_vtfile";
		final String ver_vtsize = "formal_vtsize";

		temp = parseJsonObject(object, ver_vtname);
		updateAPK.setName(temp);

		temp = parseJsonObject(object, ver_vtnumber);
		updateAPK.setVersion(temp);

		temp = parseJsonObject(object, ver_vtfile);
		updateAPK.setPath(temp);

		temp = parseJsonObject(object, ver_vtinfo);
		updateAPK.setDesc(temp);

		temp = parseJsonObject(object, ver_vtsize);
		updateAPK.setSize(temp == null ? 0 : new Integer(temp).intValue());

		return updateAPK;
	}

	/**
	 * Maps a comment array into Comment beans in array order. The array must not be null, because
	 * size is called without a check.
	 */
	private LinkedList<Comment> parseJsonForComment(JsonArray jsonarray) {
		LinkedList<Comment> comments = new LinkedList<Comment>();
		int count = jsonarray.size();
		for (int i = 0; i < count; i++) {
			JsonElement entity = jsonarray.get(i);
			JsonObject object = entity.getAsJsonObject();
			Comment comment = new Comment();
			String temp = null;
			String cid = "cid";
			String uid = "uid";
			String id = "id";
			String authorid = "authorid";
			String author = "author";
			String name = "name";
			String dateline = "dateline";
			String message = "message";
			String idtype = "idtype";
			String avatar = "avatar";

			temp = parseJsonObject(object, cid);
			comment.setCid(temp == null ? 0 : new Integer(temp).intValue());

			temp = parseJsonObject(object, uid);
			comment.setUid(temp == null ? 0 : new Integer(temp).intValue());

			temp = parseJsonObject(object, id);
			comment.setId(temp == null ? 0 : new Integer(temp).intValue());

			temp = parseJsonObject(object, authorid);
			comment.setAuthorid(temp == null ? 0 : new Integer(temp).intValue());

			temp = parseJsonObject(object, author);
			comment.setAuthor(temp);

			temp = parseJsonObject(object, name);
			comment.setName(temp);

			temp = parseJsonObject(object, dateline);
			comment.setDateline(temp);

			temp = parseJsonObject(object, message);
			// Comment messages may arrive wrapped as <![CDATA[...]]>; parseCDATA leaves only the
			// inner text.
			temp = parseCDATA(temp);
			comment.setMessage(temp);

			temp = parseJsonObject(object, idtype);
			comment.setIdtype(temp);

			temp = parseJsonObject(object, avatar);
			comment.setAvatar(temp);

			comments.add(comment);
		}
		return comments;
	}

	/**
	 * Reads "comment.nav" and "comment.list". The field mapping matches parseJsonForComment, but
	 * the result is an ArrayList on a CommentList.
	 */
	public CommentList parseJsonForCommentList(String jsonData) {

		List<Comment> comments = new ArrayList<Comment>();
		CommentList cl = new CommentList();
		String comment = "comment";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(comment);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		// 分页信息
		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		cl.setPageInfo(parseJsonForPageInfo(navJson));
		// 评论信息
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		if (jsonarray != null) {
			int count = jsonarray.size();
			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				Comment comments_in_List = new Comment();

				String temp = null;
				String cid = "cid";
				String uid = "uid";
				String id = "id";
				String authorid = "authorid";
				String author = "author";
				String name = "name";
				String dateline = "dateline";
				String message = "message";
				String idtype = "idtype";
				String avatar = "avatar";

				temp = parseJsonObject(object, cid);
				comments_in_List.setCid(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, uid);
				comments_in_List.setUid(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, id);
				comments_in_List.setId(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, authorid);
				comments_in_List.setAuthorid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, author);
				comments_in_List.setAuthor(temp);

				temp = parseJsonObject(object, name);
				comments_in_List.setName(temp);

				temp = parseJsonObject(object, dateline);
				comments_in_List.setDateline(temp);

				temp = parseJsonObject(object, message);
				temp = parseCDATA(temp);
				comments_in_List.setMessage(temp);

				temp = parseJsonObject(object, idtype);
				comments_in_List.setIdtype(temp);

				temp = parseJsonObject(object, avatar);
				comments_in_List.setAvatar(temp);

				comments.add(comments_in_List);

			}
			// setComments runs only when "list" exists; otherwise the CommentList keeps whatever
			// default its constructor sets.
			cl.setComments(comments);
		}
		return cl;
	}

	/**
	 * 查看图片界面: 获取搜索列表
	 */
	public SearchList parseJsonForSearchList(String jsonData) {
		// Reads "search.nav" and "search.list". Most status and count fields are kept as raw
		// strings, and only a few ids and counters are converted to int.
		List<Search> searches = new ArrayList<Search>();
		SearchList cl = new SearchList();
		String search = "search";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(search);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		// 分页信息
		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		cl.setPageInfo(parseJsonForPageInfo(navJson));
		// 搜索结果
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);
		if (jsonarray != null) {
			int count = jsonarray.size();
			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				Search search_in_List = new Search();

				String temp = null;
				//uid：用户id	click_16：被喜欢的数量	username：用户名	name：昵称	namestatus：是否为会员 0:不是 1:是		avatar：头像url	picid：照片id	pictotal：分页数：
				//pictime：上传时间	filepath：大图地址	thumb：缩略图接口url
				//take_time：拍摄时间	take_place：拍摄地点	title：标题	collect:收藏状态0为成功，1为已收藏
				//tranc:转载状态0为成功，1为已转载	picthumb:小图地址	isfriend:0->未添加好友，1->已添加好友，2->互为好友
				//followid:用户关注pid，0表示未关注	followednum:被多少人跟随	followingnum:关注多少人
				//followstat= 1，表示已经关注

				// 用户id
				String uid = "uid";
				temp = parseJsonObject(object, uid);
				search_in_List.setUid(temp == null ? 0 : new Integer(temp)
						.intValue());
				// click_16：被喜欢的数量
				String click_16 = "click_16";
				temp = parseJsonObject(object, click_16);
				search_in_List.setClick_16(temp == null ? 0 : new Integer(temp)
						.intValue());
				// username：用户名
				String username = "username";
				temp = parseJsonObject(object, username);
				search_in_List.setUsername(temp);

				// name：昵称
				String name = "name";
				temp = parseJsonObject(object, name);
				search_in_List.setName(temp);

				// namestatus：是否为会员 0:不是 1:是
				String namestatus = "namestatus";
				temp = parseJsonObject(object, namestatus);
				search_in_List.setNamestatus(temp);

				// avatar：头像url
				String avatar = "avatar";
				temp = parseJsonObject(object, avatar);
				search_in_List.setAvatar(temp);
				// picid：照片id
				String picid = "picid";
				temp = parseJsonObject(object, picid);
				search_in_List.setPicid(temp == null ? 0 : new Integer(temp)
						.intValue());
				// pictotal：分页数
				String pictotal = "pictotal";
				temp = parseJsonObject(object, pictotal);
				search_in_List.setPicCount(temp);
				// pictime：上传时间
				String pictime = "pictime";
				temp = parseJsonObject(object, pictime);
				search_in_List.setPictime(temp);

				// filepath：大图地址
				String filepath = "filepath";
				temp = parseJsonObject(object, filepath);
				search_in_List.setFilepath(temp);

				// thumb：缩略图接口url
				String thumb = "thumb";
				temp = parseJsonObject(object, thumb);
				search_in_List.setThumb(temp);

				// remote：是否为外链
				String remote = "remote";
				temp = parseJsonObject(object, remote);
				search_in_List.setRemote(temp);

				// take_time：拍摄时间
				String take_time = "take_time";
				temp = parseJsonObject(object, take_time);
				search_in_List.setTake_time(temp);

				// take_place：拍摄地点
				String take_place = "take_place";
				temp = parseJsonObject(object, take_place);
				search_in_List.setTake_place(temp);

				// title：标题
				String title = "title";
				temp = parseJsonObject(object, title);
				search_in_List.setTitle(temp);

				// collect:收藏状态0为成功，1为已收藏
				String collect = "collect";
				temp = parseJsonObject(object, collect);
				search_in_List.setCollect(temp);

				// tranc:转载状态0为成功，1为已转载
				String tranc = "tranc";
				temp = parseJsonObject(object, tranc);
				search_in_List.setTranc(temp);
				// picthumb:小图地址
				String picthumb = "picthumb";
				temp = parseJsonObject(object, picthumb);
				search_in_List.setPicthumb(temp);
				// isfriend:0->未添加好友，1->已添加好友，2->互为好友
				String isfriend = "isfriend";
				temp = parseJsonObject(object, isfriend);
				search_in_List.setIsfriend(temp);
				// followid:用户关注pid，0表示未关注
				String followid = "followid";
				temp = parseJsonObject(object, followid);
				// Only this field is guarded: a non-integer followid such as "" becomes 0 instead
				// of throwing, while the other integer fields in this loop still throw on such
				// input.
				try {
					if (!(temp == null)) {
						search_in_List.setFollowid(new Integer(temp)
								.intValue());
					} else {
						search_in_List.setFollowid(0);
					}
				} catch (NumberFormatException e) {
					search_in_List.setFollowid(0);
				}

				// followednum:被多少人跟随
				String followednum = "followednum";
				temp = parseJsonObject(object, followednum);
				// The follower and following counts stay strings, so no NumberFormatException can
				// arise from them.
				search_in_List.setFollowednum(temp);
				// followingnum:关注多少人
				String followingnum = "followingnum";
				temp = parseJsonObject(object, followingnum);
				search_in_List.setFollowingnum(temp);

				// followstat= 1，表示已经关注
				String followstat = "followstat";
				temp = parseJsonObject(object, followstat);
				search_in_List.setFollowstate(temp == null ? 0
						: new Integer(temp).intValue());

				searches.add(search_in_List);

			}
			// As in the comment list, setSearches runs only when "list" is present.
			cl.setSearches(searches);
		}
		return cl;
	}

	/**
	 * 个人中心：私信
	 */
	public PrivateMessage parseJsonForPrivateMessage(String jsonData) {
		// Reads "pmessage.nav" and "pmessage.list". Each message becomes a Pmessage, and its
		// "lasttalk" array becomes the reply list.
		PrivateMessage pm = new PrivateMessage();
		String pmessage = "pmessage";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(pmessage);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		// 分页信息
		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		pm.setPageInfo(parseJsonForPageInfo(navJson));
		// 私信信息
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);

		List<Pmessage> l = new ArrayList<Pmessage>();

		if (jsonarray != null) {
			int count = jsonarray.size();

			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				Pmessage item = new Pmessage();
				final String pmid = "pmid";
				final String msgfrom = "msgfrom";
				final String nameStr = "name";
				final String msgfromid = "msgfromid";
				final String msgtoid = "msgtoid";
				// The server key is "new", which is stored as the isnew flag.
				final String isnew = "new";
				final String subject = "subject";
				final String dateline = "dateline";
				final String message = "message";
				final String delstatus = "delstatus";
				final String related = "related";
				final String fromappid = "fromappid";
				final String daterange = "daterange";
				final String datelinetime = "datelinetime";
				final String isMy = "ismy";
				final String touid = "touid";
				final String avatar = "avatar";
				final String replyid = "replyid";
				final String talknum = "talknum";
				final String lasttalk = "lasttalk";

				String temp = null;
				temp = parseJsonObject(object, pmid);
				item.setPmid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, msgfrom);
				item.setMsgfrom(temp);

				temp = parseJsonObject(object, nameStr);
				// An absent name becomes "" so the bean never holds null for it.
				if (temp == null) {
					temp = "";
				}
				item.setName(temp);

				temp = parseJsonObject(object, msgfromid);
				item.setMsgfromid(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, msgtoid);
				item.setMsgtoid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, isnew);
				item.setIsnew(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, subject);
				item.setSubject(temp);

				temp = parseJsonObject(object, dateline);
				item.setDateline(temp);

				temp = parseJsonObject(object, message);
				// message must be present, since a null value ends in NullPointerException at
				// replaceAll. Every "&nbsp;" is removed, so "a&nbsp;b" becomes "ab".
				item.setMessage(temp.replaceAll("&nbsp;", ""));

				temp = parseJsonObject(object, delstatus);
				item.setDelstatus(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, related);
				item.setRelated(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, fromappid);
				item.setFromappid(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, daterange);
				item.setDaterange(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, datelinetime);
				item.setDatelinetime(temp);

				temp = parseJsonObject(object, isMy);
				item.setIsmy(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, touid);
				item.setTouid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, avatar);
				item.setAvatar(temp);

				temp = parseJsonObject(object, replyid);
				item.setReplyId(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, talknum);
				item.setTalknum(temp == null ? 0 : new Integer(temp)
						.intValue());

				// The nested replies reuse the key constants declared above, plus "folder". An
				// absent "lasttalk" still stores an empty, non-null reply list.
				JsonArray jsonarrays = object.getAsJsonArray(lasttalk);
				List<Preply> plist = new ArrayList<Preply>();
				if (jsonarrays != null) {
					int counts = jsonarrays.size();

					for (int j = 0; j < counts; j++) {
						JsonElement entitys = jsonarrays.get(j);
						// The outer variable object is reused for each reply. The outer message's
						// fields have all been read by this point, so only the reply fields are
						// taken from it.
						object = entitys.getAsJsonObject();

						Preply p = new Preply();
						temp = parseJsonObject(object, pmid);
						p.setPmid(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, msgfrom);
						p.setMsgfrom(temp);

						temp = parseJsonObject(object, msgfromid);
						p.setMsgfromid(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, msgtoid);
						p.setMsgtoid(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, "folder");
						p.setFolder(temp);

						temp = parseJsonObject(object, isnew);
						p.setIsNew(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, subject);
						p.setSubject(temp);

						temp = parseJsonObject(object, dateline);
						p.setDateline(temp);

						temp = parseJsonObject(object, message);
						// As with the outer message, each reply needs a "message" value, because
						// replaceAll on null throws.
						p.setMessage(temp.replaceAll("&nbsp;", ""));

						temp = parseJsonObject(object, delstatus);
						p.setDelstatus(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, related);
						p.setRelated(temp == null ? 0 : new Integer(temp)
								.intValue());

						temp = parseJsonObject(object, fromappid);
						p.setFromappid(temp == null ? 0 : new Integer(temp)
								.intValue());

						plist.add(p);
					}

				}
				item.setReplayList(plist);

				l.add(item);
			}
		}
		pm.setList(l);
		return pm;
	}

	/**
	 * 个人中心：通知
	 */
	public SystemMessage parseJsonForSystemMessage(String jsonData) {
		// Reads "notemessage.nav" and "notemessage.list" into Smessage notices. The text fields
		// filepath, content and ntxt are stored as "" rather than null when absent.
		SystemMessage sm = new SystemMessage();
		String notemessage = "notemessage";
		JsonElement jsonDatas = jsonparer.parse(jsonData).getAsJsonObject()
				.get(notemessage);
		JsonObject jsonDatasObject = jsonparer.parse(jsonDatas.toString())
				.getAsJsonObject();
		// 分页信息
		String nav = "nav";
		JsonElement navJson = jsonDatasObject.get(nav);
		sm.setPageInfo(parseJsonForPageInfo(navJson));

		// 通知信息
		String listStr = "list";
		JsonArray jsonarray = jsonDatasObject.getAsJsonArray(listStr);

		List<Smessage> l = new ArrayList<Smessage>();

		if (jsonarray != null) {
			int count = jsonarray.size();

			for (int i = 0; i < count; i++) {
				JsonElement entity = jsonarray.get(i);
				JsonObject object = entity.getAsJsonObject();
				Smessage item = new Smessage();
				final String id = "id";
				final String picid = "picid";
				final String uid = "uid";
				final String type = "type";
				final String isnew = "new";
				final String authorid = "authorid";
				final String author = "author";
				final String note = "note";
				final String dateline = "dateline";
				final String nameStr = "name";
				final String avatar = "avatar";
				final String residecity = "residecity";
				final String txturl = "txturl";
				final String filepathStr="filepath";
				final String contentStr="content";
				final String ntxt="ntxt";
				/*
				 * <type> <new>是否为新信息，1.是0.否 <authorid>发送用户id 空表示系统 <author> 用户名
				 * <note> 通知描述 <dateline> <id> <name> <avatar>头像 <residecity>
				 */
				String temp = null;
				temp = parseJsonObject(object, id);
				item.setId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, picid);
				item.setPicId(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, uid);
				item.setUid(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, type);
				item.setType(temp);

				temp = parseJsonObject(object, isnew);
				// The "new" key holds 1 for a new notice and 0 otherwise, per the key comment
				// above.
				item.setIsnew(temp == null ? 0 : new Integer(temp).intValue());

				temp = parseJsonObject(object, authorid);
				// An empty authorid means a system notice per the note above, but an empty string
				// here still throws NumberFormatException; only an absent or null key becomes 0.
				item.setAuthorid(temp == null ? 0 : new Integer(temp)
						.intValue());

				temp = parseJsonObject(object, author);
				item.setAuthor(temp);

				temp = parseJsonObject(object, note);
				item.setNote(temp);

				temp = parseJsonObject(object, dateline);
				item.setDateline(temp);

				temp = parseJsonObject(object, nameStr);
				item.setName(temp);

				temp = parseJsonObject(object, avatar);
				item.setAvatar(temp);

				temp = parseJsonObject(object, residecity);
				item.setResidecity(temp);

				temp = parseJsonObject(object, txturl);
				item.setTxturl(temp);
				
				temp=parseJsonObject(object, "text");
				item.setText(temp);
				
				temp=parseJsonObject(object, picid);
				item.setPicId(temp==null?0:new Integer(temp).intValue());
				
				String filepath=parseJsonObject(object, filepathStr);
				if(filepath==null){
					filepath="";
				}
				item.setFilepath(filepath);
				
				String content=parseJsonObject(object, contentStr);
				if(content==null){
					content="";
				}
				item.setContent(content);
				
				temp=parseJsonObject(object, ntxt);
				item.setNtxt(temp==null?"":temp);
				l.add(item);
			}
		}
		sm.setList(l);
		return sm;
	}

	/**
	 * 新消息数量:私信+通知
	 */
	public NewMessage parseJsonForNewMessage(String jsonData){
		// Reads "newnotice.list", an object, for two counters: "newpm" becomes the private message
		// count and "allnotenum" the notice count, each 0 when absent.
		NewMessage newMessage=new NewMessage();
		
		String newnotice="newnotice";
		JsonElement jsonElementNewNotice=jsonparer.parse(jsonData).getAsJsonObject().get(newnotice);
		String listStr="list";
		JsonElement jsonElementList=jsonparer.parse(jsonElementNewNotice.toString()).getAsJsonObject().get(listStr);		
		JsonObject jsonObject=jsonElementList.getAsJsonObject();		
		
		String newpm="newpm";//新私信数量
		String allNumStr="allnotenum";//全部提醒数量（不包括消息部分）
		
		String temp=null;
		temp=parseJsonObject(jsonObject, newpm);
		newMessage.setCountOfPM(temp==null?0:new Integer(temp).intValue());
		
		temp=parseJsonObject(jsonObject, allNumStr);
		newMessage.setCountOfSM(temp==null?0:new Integer(temp).intValue());
		
		return newMessage;
	}
	
	/**
	 * When the text contains "CDATA", it is reduced to what lies between the first "<![CDATA[" and
	 * the last "]]>". For example "x<![CDATA[hi]]>y" becomes "hi". With no match, such as content
	 * spanning a line break, the text is returned unchanged; null passes through as null.
	 */
	private String parseCDATA(String temp) {
		if (temp != null && temp.indexOf("CDATA") > -1) {
			Pattern p = Pattern.compile("<!\\[CDATA\\[(.*)\\]\\]>");
			Matcher m = p.matcher(temp);
			if (m.find()) {
				temp = m.group(1);
			}
		}
		return temp;
	}

	/**
	 * Turns a flat JSON object's text into its keys by removing quotes and braces, splitting on
	 * commas, and keeping the part before each colon. {"a":"1","b":"2"} becomes a:1,b:2 and then
	 * ["a","b"]. "{}" gives a one-element array holding "". A key or value that contains a comma
	 * or colon splits wrongly.
	 */
	private String[] json2array(String s) {
		s = s.replaceAll("\"", "");
		s = s.replaceAll("\\{", "");
		s = s.replaceAll("\\}", "");
		String[] map = s.split(",");
		int count = map.length;
		String[] city = new String[count];
		for (int i = 0; i < count; i++) {
			city[i] = map[i].split(":")[0];
		}
		return city;
	}

	/**
	 * Parses data as a fresh JSON object and returns the key's value as a string, or null when the
	 * key is absent or JSON null. The data must be an object's text, otherwise getAsJsonObject
	 * throws.
	 */
	private String parseEntity(String data, String key) {
		JsonObject object = jsonparer.parse(data).getAsJsonObject();
		JsonElement element = object.get(key);
		return element == null || element instanceof JsonNull ? null : element
				.getAsString();
	}

	/**
	 * Shared field reader used by every method: absent or JSON null gives null, and a primitive
	 * gives its string form, e.g. 5 becomes "5" and true becomes "true". Gson's getAsString does
	 * not accept a nested object.
	 */
	private String parseJsonObject(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element == null || element instanceof JsonNull ? null : element
				.getAsString();
	}

	/**
	 * Parses jsonDatas as an object and returns its array under the given key, or null when the
	 * key is absent.
	 */
	private JsonArray parseArray(String jsonDatas, String arrays) {
		return jsonparer.parse(jsonDatas).getAsJsonObject()
				.getAsJsonArray(arrays);
	}

	/*** 处理绑定账号返回code的状态 */
	public String parseJsonBindCode(String jsondata) {
		// Returns the top-level "code" value of a bind-account response as a string, or null when
		// it is absent or JSON null.
		return parseEntity(jsondata, "code");
	}
}
