package com.soldaro.BreakTheRoad.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Sends params as a GET query or a POST form and returns the reply parsed as JSON. On a
	 * network error or a reply that is not JSON it returns an empty object, so reading
	 * "success" from it throws JSONException.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// Pairs are joined with '&', and names and values are URL-encoded; a null value is
				// sent as empty, e.g. id=u1&etc=.
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			boolean post = "POST".equals(method);
			// Any method other than "POST" is sent as GET, with the query appended to the URL.
			if (!post && query.length() > 0) url += "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (post) {
				// Setting doOutput makes HttpURLConnection send a POST with the form as its body.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or more makes getInputStream throw IOException, which ends in the
			// empty object.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("JSONParser", "request to " + url + " failed", e);
		} catch (JSONException e) {
			Log.e("JSONParser", "reply of " + url + " is not JSON", e);
		}
		return new JSONObject();
	}
}
