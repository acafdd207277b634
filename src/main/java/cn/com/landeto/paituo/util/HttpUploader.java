/*
 * Sends HTTP POST requests and returns the response body as one string with line breaks removed.
 * Each upload method gets a connection from getConnection, which sets POST, fixed client headers,
 * the device id header and doOutput. The method then sets Content-Type and writes a body: a
 * url-encoded form from joinParamsData, a multipart body built inline and finished by joinParams,
 * or nothing. It then flushes and reads the reply. The fields end, twoHyphens and boundary are
 * shared by uploadFile and joinParams, so the boundary declared in the header matches the one in
 * the body. Failures become MyConnErrorException, except in upLoadLog, which only logs them.
 */
package cn.com.landeto.paituo.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * 使用Http 以key-value请求的形式上传数据，并取得返回结果
 */
public class HttpUploader {

	/**
	 * 换行标签
	 */
	private String end = "\r\n";
	/**
	 * 两个'-'标签
	 */
	private String twoHyphens = "--";
	/**
	 * 边界标识
	 */
	private String boundary = "--------174211871619718";
	
	/**
	 * 读取API输出流，获取返回信息
	 */
	public String upLoadData(String uploadurl,String deviceId, String formhash,List<String[]> params) throws MyConnErrorException{
		// Content-Type must be set before getOutputStream below, since request properties cannot
		// change once the connection is open.
		HttpURLConnection con = getConnection(uploadurl,deviceId);
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		DataOutputStream ds = null;
		BufferedReader br = null;
		try {
			ds = new DataOutputStream(con.getOutputStream());
			String temp = "";
			temp += joinParamsData(params, formhash);
			ds.write(temp.getBytes("UTF-8"));
			ds.flush();
			
			Log.i("TAG", "11");
			
			// getInputStream sends the request and waits for the status; a status of 400 or above
			// makes it throw an IOException, which becomes a MyConnErrorException below.
			InputStream is = con.getInputStream();
			
			Log.i("TAG", "22");
			
			StringBuffer b = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String readline = "";
			// readLine strips line terminators, so the lines are joined without separators.
			while ((readline = br.readLine()) != null) {
		        b.append(readline);
		    }
			return b.toString();
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is an IOException subclass, so this catch must come
			// before the next one; both give the same message.
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		} catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}finally {
			// A failure while closing is only printed, so it never replaces the returned body or
			// the exception already in flight.
			try {
				//关闭流
				if (ds != null) {
					ds.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 直接读流信息
	 */
	public String upLoadData(String uploadurl,String deviceId) throws MyConnErrorException{
		HttpURLConnection con = getConnection(uploadurl,deviceId);
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		DataOutputStream ds = null;
		BufferedReader br = null;
		try {
			// Opening and flushing the output stream without writing sends a zero-length POST body
			// before the reply is read.
			ds = new DataOutputStream(con.getOutputStream());
			ds.flush();
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String readline = "";
			while ((readline = br.readLine()) != null) {
		        b.append(readline);
		    }
			return b.toString();
		} catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}finally {
			try {
				//关闭流
				if (ds != null) {
					ds.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传error log
	 */
	public String upLoadLog(String message){
		// b lives outside the try so that text read before a failure is still returned; a failure
		// before any read yields an empty string.
		StringBuffer b = new StringBuffer();
		DataOutputStream ds = null;
		BufferedReader br = null;
		try {
			HttpURLConnection con = getConnection("http://upload.example/uchome/phone.php?do=log&op=inlog&file=android", "");
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			ds = new DataOutputStream(con.getOutputStream());
			// The message goes as the single field txt.
			String temp = "txt="+URLEncoder.encode(message, "UTF-8");
			ds.write(temp.getBytes("UTF-8"));
			ds.flush();
			
			InputStream is = con.getInputStream();
			
			br = new BufferedReader(new InputStreamReader(is));
			String readline = "";
			while ((readline = br.readLine()) != null) {
		        b.append(readline);
		    }
		} catch (Exception e) {
			// Any exception from connecting, writing or reading ends here and is only logged.
			Log.d("upLoadLog", e.getMessage());
		}finally {
			try {
				//关闭流
				if (ds != null) {
					ds.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return b.toString();
	}

	/**
	 * 带文件的数据流上传
	 */
	public String uploadFile(String uploadurl,String deviceId, String formhash, byte[] bytes,String fileName,List<String[]> params,String formName) throws MyConnErrorException, IOException{
		DataOutputStream ds = null;
		BufferedReader br = null;
		// getConnection sits outside the try, so its MyConnErrorException reaches the caller
		// directly instead of passing through the 413 check below.
		HttpURLConnection con = getConnection(uploadurl,deviceId);
		try {
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			ds = new DataOutputStream(con.getOutputStream());
			// With params [["a","1"]], formhash "h", formName "f" and fileName "p.png", the body
			// is: a boundary line (twoHyphens plus boundary), the header
			// name="f";filename="p.png", Content-Type: image/png, a blank line, the raw bytes and
			// CRLF. joinParams then adds a boundary line, part a with value 1, a boundary line,
			// part h with value 1, a boundary line and a final CRLF.
			String temp = "";
			temp += twoHyphens + boundary + end;
			
			temp += "Content-Disposition: form-data; name=\"" + formName + "\"" + ";filename=\"" + fileName + "\"" + end;
			temp+="Content-Type: image/png " + end + end;
			ds.write(temp.getBytes("UTF-8"));
			
			// The file bytes are written as they are, not as text, so no charset applies to them.
			ds.write(bytes);
			
			ds.writeBytes(end);
			temp =joinParams(params, formhash);
			
			ds.write(temp.getBytes("UTF-8"));
			ds.flush();
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(is));
			String readline;
			while ((readline = br.readLine()) != null) {
		        b.append(readline);
		    }
			return b.toString();
		}catch (Exception e) {
			String msg = "";
			// getResponseCode can itself throw IOException, which is why the method also declares
			// IOException; a 413 status (payload too large) gets a fixed message about the photo's
			// size instead of the exception text.
			if(con.getResponseCode()==413){
				msg = "您上传的照片过大！";
			}else{
				msg = e.getMessage();
			}
			throw new MyConnErrorException(msg);
		}finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * 设置request参数
	 */
	private String joinParams(List<String[]> params,String formhash){
		// Each entry must hold a name at index 0 and a value at index 1; neither is escaped. With
		// null params only the formhash part is emitted.
		StringBuffer buffer = new StringBuffer();
		buffer.append(twoHyphens + boundary + end);
		if (params != null) {
			for (String[] str : params) {
				String name = str[0];
				String value = str[1];
				buffer.append("Content-Disposition: form-data; name=\"" + name + "\"" + end + end + value + end);
				buffer.append(twoHyphens + boundary + end);
			}
		}
		// formhash is used as a field name whose value is always 1, as in joinParamsData.
		buffer.append("Content-Disposition: form-data; name=\"" + formhash + "\"" + end + end + "1" + end);
		buffer.append(twoHyphens + boundary + end);
		buffer.append(end);
		return buffer.toString();
	}
	
	/**
	 * 获取HttpURLConnection
	 */
	private HttpURLConnection getConnection(String urlstr,String deviceId) throws MyConnErrorException{
		try {
			URL url = new URL(urlstr);
			// openConnection does not connect yet, so every setting below takes effect when the
			// caller opens the output stream. An https URL yields an HttpsURLConnection, a
			// subclass, so the cast accepts both schemes.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			
			con.setRequestProperty("CLIENTVER", "android V1.0");
			
			con.setRequestProperty("DEVICEID", deviceId);
			con.setRequestProperty("VERSIONNAME", "android-vs1.0");
			con.setRequestProperty("CHANNELNAME", "photoapp");
			
			con.setRequestProperty("Connection","Keep-Alive");
			con.setRequestProperty("Charset","UTF-8");
			
			con.setDoInput(true); //Set the desired doInput flag to the argument supplied.
			con.setDoOutput(true); //Set the desired doOutput flag to the argument supplied.
			
			con.setUseCaches(false);
			
			return con;
		} catch (MalformedURLException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		} catch (ProtocolException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}
	}
	
	/**
	 * 获取HttpsURLConnection
	 */
	private HttpsURLConnection getHttpsConnection(String urlstr, String deviceId) throws MyConnErrorException {
		try {
			URL url = new URL(urlstr);
			// Same settings as getConnection, but this cast succeeds only for connections that are
			// HttpsURLConnection, such as those from https URLs.
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			
			con.setRequestProperty("CLIENTVER", "android V1.0");
			
			con.setRequestProperty("DEVICEID", deviceId);
			con.setRequestProperty("VERSIONNAME", "android-vs1.0");
			con.setRequestProperty("CHANNELNAME", "photoapp");

			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");

			con.setDoInput(true); //Set the desired doInput flag to the argument supplied.
			con.setDoOutput(true); //Set the desired doOutput flag to the argument supplied.

			con.setUseCaches(false);

			return con;
		} catch (MalformedURLException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		} catch (ProtocolException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 上传数据失败，请检查您的网络！");
		}
	}
	
	
	/**
	 * 设置request参数
	 */
	private String joinParamsData(List<String[]> params, String formhash) throws UnsupportedEncodingException {
		// With null params the result is just the formhash pair, for example "h=1"; formhash
		// itself is not URL-encoded.
		StringBuffer buffer = new StringBuffer();
		if (params != null) {
			for (String[] str : params) {
				String name = str[0];
				String value = str[1];
				//name=value
				buffer.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
			}
		}
		// Names and values are URL-encoded. Example: params [["a","1"],["b","2 3"]] with formhash "h"
		// gives "a=1&b=2+3&h=1".
		buffer.append(formhash + "=1");
		return buffer.toString();
	}
	
	/**
	 * 只把参数拼成name=value&形式返回，不发送请求
	 */
	public String joinParamsQuery(String upLoadUrl, String deviceId, List<String[]> params){
		// Unlike joinParamsData, names and values are not encoded and every pair keeps its
		// trailing &, so [["a","1"],["b","2"]] gives "a=1&b=2&"; null params give an empty string.
		StringBuffer buffer = new StringBuffer();
		if (params != null) {
			for (String[] str : params) {
				String name = str[0];
				String value = str[1];
				//name=value
				buffer.append(name + "=" + value + "&");
			}
		}
		return buffer.toString();
	}
}
