/*
 * Gives subclasses two blocking HTTP calls built on HttpHelper: a JSON GET, and a JSON POST of a
 * UTF-8 string body. Each returns the response body as text. A failed GET is sent a second time
 * before a BizException carrying the HTTP status is thrown, while a failed POST throws at once.
 * Neither method returns null, because a null body always becomes "".
 */
package com.ralnetro.gcymobileclass.data.network;

import com.ralnetro.gcymobileclass.exception.BizException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

/**
 * @ClassName: BaseService
 * @Description: 统一处理数据的获取与Post
 */
public abstract class BaseService {
	@SuppressWarnings("deprecation")
	protected String getFromService(String urlString)
			throws MalformedURLException, IOException, BizException {
		System.out.println("***************" + urlString);
		HttpHelper http = new HttpHelper();
		http.readMode().url(urlString).header("Accept", "application/json")
				.header("Accept-Charset", "utf-8")
				.header("Accept-Encoding", "gzip,deflate")
				.header("Content-type", "application/json")
				.header("charset", "UTF-8");
		http.send();
		if (http.isSuccessful()) {

			String lastModified = null;

			String bodyString = "";
			// On a 304 Not Modified reply the body is not read, and "" is returned.
			if (!http.isLatest()) {
				bodyString = http.getBodyAsString();
				lastModified = http.getLastModified();
				if (lastModified == null) {
					http.getETag();
				}
			}
			if (bodyString != null) {
				System.out.println("***************" + bodyString);
				return bodyString;
			} else {
				return "";
			}
		} else {
			// send() disconnects the previous connection and opens a new one, so this second
			// attempt reuses the same helper with the same URL and headers.
			http.send();
			if (!http.isSuccessful()) {
				int responseCode = http.getResponseCode();
				// If no connection exists, getResponseCode() gives -1, and that -1 becomes the
				// exception's code.
				throw new BizException(responseCode);
			}
			String bodyString = http.getBodyAsString();
			if (bodyString != null) {
				return bodyString;
			} else {
				return "";
			}
		}
	}

	protected String postOnService(String urlString, String objectString)
			throws MalformedURLException, IOException, BizException {
		System.out.println("***************" + urlString + " : "
				+ objectString);
		HttpHelper http = new HttpHelper(objectString.length());
		try {
			http = http.createMode().url(urlString)
					.header("Accept", "application/json")
					.header("Accept-Charset", "utf-8")
					.header("Accept-Encoding", "gzip,deflate")
					.header("Content-type", "application/json; charset=utf-8");
			// The body bytes are buffered inside the helper before send() writes them to the
			// connection.
			http.body(
					new ByteArrayInputStream(objectString.getBytes("utf-8")))
					.send();
		} catch (UnsupportedEncodingException ex) {
			// If UTF-8 encoding fails, nothing is sent and the connection stays null.
			// isSuccessful() is then false, and a BizException with code -1 is thrown below.
			ex.printStackTrace();
		}
		if (http.isSuccessful()) {
			String bodyString = http.getBodyAsString();
			if (bodyString != null) {
				System.out.println("***************" + bodyString);
				return bodyString;
			} else {
				return "";
			}
		} else {
			// A POST is not sent again: the server may already have acted on it.
			if (!http.isSuccessful()) {
				int responseCode = http.getResponseCode();
				throw new BizException(responseCode);
			}
			String bodyString = http.getBodyAsString();
			if (bodyString != null) {
				return bodyString;
			} else {
				return "";
			}
		}
	}
}
