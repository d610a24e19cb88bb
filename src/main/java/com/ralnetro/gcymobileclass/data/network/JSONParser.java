package com.ralnetro.gcymobileclass.data.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Fetches a JSON object, or a picture, from the server.
 */
public class JSONParser {

	/**
	 * Returns the body as a JSONObject, or null when the request or the parse fails. GET sends
	 * the params in the query string, POST as a form.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String body;
			if ("POST".equals(method)) {
				body = HttpClientHelper.instance().doPost(url, params);
			} else {
				if (params != null && !params.isEmpty()) {
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8");
				}
				body = HttpClientHelper.instance().doGet(url);
			}
			return new JSONObject(body.replace("\uFEFF", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the decoded picture at url, or null when it can't be had.
	 */
	public Bitmap getImageBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
