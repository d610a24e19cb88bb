package com.ralnetro.gcymobileclass.data.network;

import com.ralnetro.gcymobileclass.exception.BizException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * GETs and POSTs to the server with Apache HttpClient and returns the body as text.
 */
public class HttpClientHelper {
	private static HttpClientHelper instance;

	public static synchronized HttpClientHelper instance() {
		if (instance == null) {
			instance = new HttpClientHelper();
		}
		return instance;
	}

	public String doGet(String url) throws IOException, BizException {
		return execute(new HttpGet(url));
	}

	public String doPost(String url, List<NameValuePair> params) throws IOException, BizException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException, BizException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code != 200) {
			throw new BizException(code);
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * Posts the number and identity; the server answers {"success":1} for a known student. Null
	 * when there is no answer.
	 */
	public static Boolean gotoLoginDoPost(List<NameValuePair> params, String url) {
		String body = getUserMessageAllDoPost(url, params);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body).optInt("success") == 1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the body of the POST, or null when it fails.
	 */
	public static String getUserMessageAllDoPost(String url, List<NameValuePair> params) {
		try {
			return instance().doPost(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
