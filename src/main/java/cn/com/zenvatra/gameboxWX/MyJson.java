/*
 * Talks HTTP to the game server and turns its JSON replies into lists and maps of strings for the
 * UI. getJsonData fetches a reply as one StringBuilder, which callers then pass to getDataList,
 * getDataPge, getGameDetail or getGameComments. postCommentData sends a comment form whose hash is
 * first read with getFromHash. Every method catches its own failures, shows a Toast (getDataPge
 * excepted) and returns an empty or partly filled result instead of throwing, so callers on worker
 * threads need a prepared Looper. The fields map and dataMap are shared between getDataList and
 * the SAX listeners from getRootElement.
 */
package cn.com.zenvatra.gameboxWX;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.widget.Toast;

import cn.com.zenvatra.gamebox.GameBoxMain;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/*
 * JSON数据获取器
 */

public class MyJson {
	GameBoxMain gameBoxMain;
	HashMap<String, String> map;
	ArrayList<HashMap<String, String>> dataMap;
	int k = 0;

	public MyJson(GameBoxMain gameBoxMain) {
		this.gameBoxMain = gameBoxMain;
	}

	/* 获取json数据 */
	public StringBuilder getJsonData(String url) {

		// Returned on every path: a non-200 status or an exception leaves it empty, and
		// MainPage.showRefreshPage treats an empty result as a failed connection.
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			request.setHeader("DEVICEID", FinalVariable.deviceID);
			request.setHeader("CLIENTVER", "android V1.0");
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Lines are appended without their line breaks, so the body arrives as a single
				// line; JSON parsing is unaffected.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String nextLine = reader.readLine();
				while (nextLine != null) {
					builder.append(nextLine);
					nextLine = reader.readLine();
				}

			}
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "网络连接出现故障", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return builder;
	}

	/* 提交评论 */
	public String postCommentData(String url, String gidData,
			String commentData, String evaluationData, String formHash) {

		HttpClient client = new DefaultHttpClient();
		// Stays empty unless the server answers with status 200, including when an exception is
		// caught.
		String resultData = "";
		try {
			HttpPost request = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gamcomsubmit", "true"));
			params.add(new BasicNameValuePair("gid", gidData));
			// The form hash value is sent as a parameter name, with the value 1.
			params.add(new BasicNameValuePair(formHash, "1"));
			params.add(new BasicNameValuePair("evaluation", evaluationData));
			params.add(new BasicNameValuePair("comment", commentData));
			// Encodes the form as UTF-8 so that non-ASCII comment text reaches the server intact.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultData = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "网络连接出现故障", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return resultData;
	}

	/* 获取全部游戏数据 */
	public ArrayList<HashMap<String, String>> getDataList(StringBuilder builder,
			int count) {
		// Assigned to the field rather than a local, so the SAX listeners from getRootElement add
		// to this same list.
		dataMap = new ArrayList<HashMap<String, String>>();
		try {
			System.out.println(builder.toString());
			JSONObject JsonBase = new JSONObject(builder.toString());
			JSONObject JsonBaseChild = JsonBase.getJSONObject("gamebox");
			JSONArray jsonList = JsonBaseChild.getJSONArray("list");
			// Every item must carry all ten keys; a missing key or a non-object item throws, ends
			// the loop and leaves the entries read so far in the result.
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject item = (JSONObject) jsonList.opt(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("gameid", item.getString("gameid"));
				map.put("gamename", item.getString("gamename"));
				map.put("gamepic", item.getString("gamepic"));
				map.put("gamecate", item.getString("gamecate"));
				map.put("gameaddr", item.getString("gameaddr"));
				map.put("gamesize", item.getString("gamesize"));
				map.put("gamecomm", item.getString("gamecomm"));
				map.put("packagename", item.getString("packagename"));
				map.put("version", item.getString("version"));
				map.put("star", item.getString("star"));
				dataMap.add(map);
			}
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return dataMap;
	}

	/* 获取总页数 */
	public int getDataPge(StringBuilder builder) {
		// Reads gamebox.nav.total and returns 0 without a Toast on any failure, which makes
		// MyViewManager add no more-row.
		int pageCount = 0;
		try {
			System.out.println(builder.toString());
			JSONObject JsonBase = new JSONObject(builder.toString());
			JSONObject JsonBaseChild = JsonBase.getJSONObject("gamebox");
			JSONObject nav = JsonBaseChild.getJSONObject("nav");
			pageCount = nav.getInt("total");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageCount;
	}

	/* 获取单个游戏详细信息 */
	public HashMap<String, String> getGameDetail(StringBuilder builder) {
		// Expects games.list to be a single object, not an array; on failure the keys already
		// copied stay in the returned map.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject JsonBase = new JSONObject(builder.toString());
			JSONObject JsonBaseChild = JsonBase.getJSONObject("games");
			JSONObject jsonList = JsonBaseChild.getJSONObject("list");
			map.put("gamename", jsonList.getString("gamename"));
			map.put("typename", jsonList.getString("typename"));
			map.put("picpath", jsonList.getString("picpath"));
			map.put("evalnum", jsonList.getString("evalnum"));
			// Some server keys are renamed for the UI: downs becomes gamehot, updateline becomes
			// gamedate and gameintro becomes gameinfo.
			map.put("gamehot", jsonList.getString("downs"));
			map.put("gamedate", jsonList.getString("updateline"));
			map.put("gamesize", jsonList.getString("gamesize"));
			map.put("gameinfo", jsonList.getString("gameintro"));
			map.put("gamepath", jsonList.getString("gamepath"));
			map.put("gid", jsonList.getString("gid"));
			map.put("comments", jsonList.getString("comments"));
			map.put("gamescreen", jsonList.getString("gamescreen"));
			map.put("link_1", jsonList.getString("link_1"));
			map.put("link_2", jsonList.getString("link_2"));
			map.put("click_fl", jsonList.getString("click_fl"));
			map.put("click_eg", jsonList.getString("click_eg"));
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return map;
	}

	/* 获取提交评论所需的formHash */
	public HashMap<String, String> getFromHash(String builder) {
		// Takes a plain String, unlike the other parsers; the map holds only formHash and is empty
		// if form.formhash is missing.
		HashMap<String, String> map = new HashMap<String, String>();
		try {

			JSONObject JsonBase = new JSONObject(builder);
			JSONObject JsonBaseChild = JsonBase.getJSONObject("form");
			map.put("formHash", JsonBaseChild.getString("formhash"));
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return map;
	}

	/* 获取游戏评论list */
	public ArrayList<HashMap<String, String>> getGameComments(
			StringBuilder builder) {
		// Uses a local list, so unlike getDataList it leaves the dataMap field untouched.
		ArrayList<HashMap<String, String>> dataMap = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject JsonBase = new JSONObject(builder.toString());
			JSONObject JsonBaseChild = JsonBase.getJSONObject("gamecom");
			JSONArray jsonList = JsonBaseChild.getJSONArray("list");
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject item = (JSONObject) jsonList.opt(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("author", item.getString("author"));
				map.put("comment", item.getString("comment"));
				map.put("evaluation", item.getString("evaluation"));
				dataMap.add(map);
			}
		} catch (Exception e) {
			Toast.makeText(gameBoxMain, "数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return dataMap;
	}

	/* 获取XML解析器 */
	public RootElement getRootElement() {
		// The listeners write into the map and dataMap fields, so dataMap must already exist
		// before a parse, as it does after getDataList; each person element starts a fresh map and
		// adds it when the element ends.
		RootElement root = new RootElement("PersonDetail");
		Element person = root.getChild("person");

		person.setStartElementListener(new StartElementListener() {

			public void start(Attributes arg0) {
				map = new HashMap<String, String>();
			}
		});
		person.setEndElementListener(new EndElementListener() {

			public void end() {
				dataMap.add(map);
			}
		});

		Element name = person.getChild("name");
		name.setEndTextElementListener(new EndTextElementListener() {

			public void end(String arg0) {
				// The name text is stored under gameid; the text of age and job is read but kept
				// nowhere.
				map.put("gameid", arg0);
			}
		});

		Element age = person.getChild("age");
		age.setEndTextElementListener(new EndTextElementListener() {

			public void end(String arg0) {
			}
		});

		Element job = person.getChild("job");
		job.setEndTextElementListener(new EndTextElementListener() {

			public void end(String arg0) {
			}
		});
		return root;
	}

}
