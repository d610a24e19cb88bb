/*
 * Fetches text from service URLs, either through the inherited getFromService or through
 * HttpClientHelper, and turns it into typed objects with one shared Gson instance. getInstance
 * creates the single instance lazily, and each getData or postData variant makes its own request
 * before parsing the reply. In the Class-based getData and in readJsonStream, any exception
 * produces null instead of being thrown to the caller.
 */
package com.ralnetro.gcymobileclass.data.network;

import android.os.Message;

import com.ralnetro.gcymobileclass.exception.BizException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ServiceHelper extends BaseService {

	private static ServiceHelper instance = null;

	private Gson gson;

	/**
	 * Because the method is synchronized on the class, concurrent first callers cannot create two
	 * instances.
	 */
	public static synchronized ServiceHelper getInstance() {
		if (null == instance) {
			instance = new ServiceHelper();
		}

		return instance;
	}

	private ServiceHelper() {
		if (null == gson) {
			gson = new Gson();
		}
	}

	public <T> T getData(String url, Class<T> classOfT)
			throws JsonSyntaxException, AssertionError, IOException,
			BizException {

		try {

			return gson.fromJson(
					getFromService(url),
					classOfT);
			 
		} catch (Exception e) {
			// retry with empty arrays replaced by empty objects
			try {
				// The retry sends a second request for the same URL. If that also fails, both
				// stack traces are printed and null is returned.
				return gson.fromJson(
						getFromService(url).replace("[]", "{}") ,
						classOfT);

			} catch (Exception e2) {
				e2.printStackTrace();

			}
			e.printStackTrace();
		}
		return null;

	}

	public <T> T getData(String url, Type typeOfT) throws JsonSyntaxException,

	AssertionError, IOException, BizException {
		String getRetData = HttpClientHelper.instance().doGet(url);

		// Removes any byte-order mark characters, because Gson would otherwise meet a non-JSON
		// character at the start of the text.
		getRetData= getRetData.replace( "\uFEFF", "");
		
		getRetData=	new String ( getRetData.getBytes() ,"utf-8");
		return gson.fromJson( 
				getRetData,
				typeOfT
				);
	}

	/**
	 * Sends a GET through doGet with no form parameters and parses the body as classOfT.
	 */
	public <T> T postData(String url, Class<T> classOfT) throws JsonSyntaxException,
			AssertionError, IOException, BizException {

		String getRetData = HttpClientHelper.instance().doGet(url);
		return gson.fromJson(getRetData, classOfT);
	}

	/**
	 * Taking a Type instead of a Class lets callers parse into generic types such as a List of
	 * some element type.
	 */
	public <T> T postData(String url, List<NameValuePair> params,
			Type typeOfT) throws JsonSyntaxException, AssertionError,
			IOException, BizException {

		String postRetData = HttpClientHelper.instance().doPost(url, params);
		return gson.fromJson(postRetData, typeOfT);
	}

	// Reads a JSON array of messages from the given url
	public List<Message> readJsonStream(String url) {
		InputStream in;
		JsonReader reader = null;
		try {

			String jsonsString = getFromService(url);

			in = new ByteArrayInputStream(jsonsString.getBytes());
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

			List<Message> messages = new ArrayList<Message>();
			// The body must be a top-level JSON array, and Gson binds each element to a Message.
			// Any failure, including a body that is not an array, returns null, while the finally
			// block still closes the reader.
			reader.beginArray();
			while (reader.hasNext()) {
				Message message = gson.fromJson(reader, Message.class);
				messages.add(message);
			}
			reader.endArray();

			return messages;
		} catch (Exception e) {
			return null;

		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void postServerErrorReport(final String errorReport) {
		new ServiceAsynTask<String>() {

			@Override
			protected String callService() throws IOException,
					JsonParseException, BizException {
				return null;
			}

			@Override
			protected void runWithResult(String result) throws Exception {

			}

			@Override
			protected void runWithError(String result, int iErrorCode)
					throws Exception {

			}

		}.execute();
	}

	/**
	 * Returns the raw response text without any JSON parsing.
	 */
	public String getSourceFromUrl(String linkUrl)throws MalformedURLException, IOException,
			BizException{
		return getFromService(linkUrl);
		
	}
}
