/*
 * Gets or posts to a URL and hands the parsed object of type VO to a listener. getDataFromUrl and
 * postDataFromUrl each start a ServiceAsynTask whose callService goes through ServiceHelper with
 * the TypeToken's type, then reports either the result or an error code. A null result is reported
 * as SERVER_ERROR. Static helpers turn a string map into a UTF-8 URL-encoded query and attach it
 * to a URL.
 */
package com.ralnetro.gcymobileclass.data.network;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.exception.BizException;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: JsonDataService
 * @Description: 用于获取JSON格式的数据
 */
public class JsonDataService<VO> {
	private ServiceHelper serviceHelper;
	TypeToken<VO> typeToken;

	public JsonDataService(TypeToken<VO> token) {
		// In a newly built instance the field is always null at this point, so the helper is
		// always fetched from getInstance().
		if (serviceHelper == null) {
			serviceHelper = ServiceHelper.getInstance();
		}
		this.typeToken = token;
	}

	/**
	 * Subclasses can override this to screen results. Returning false drops the result without
	 * calling the listener, while errors go to runWithError regardless.
	 */
	protected boolean doCommonResult(VO result) {
		return true;
	}

	/**
	 * @Title: getDataFromUrl
	 * @param url
	 * @param listener
	 * @return void
	 */
	public void getDataFromUrl(final String url,
			final GetDataRespListener listener) {

		new ServiceAsynTask<VO>() {
			@Override
			protected VO callService() throws IOException, JsonParseException,
					AssertionError, BizException {
				return getData(url);
			}

			@Override
			protected void runWithResult(VO result) throws Exception {
				if (doCommonResult(result)) {
					if (listener != null) {
						// A missing parsed result is turned into an error callback with a null
						// value and SERVER_ERROR.
						if (result != null) {
							listener.onResponseListener(result);
						} else {
							listener.onResponseWithErrowListener(null,
									Constants.SERVER_ERROR);
						}
					}
				}
			}

			@Override
			protected void runWithError(VO result, int iErrorCode)
					throws Exception {
				// The task passes its own error code here; this path does not consult
				// doCommonResult.
				if (listener != null) {
					listener.onResponseWithErrowListener(result, iErrorCode);
				}
			}
		}.execute();
	}

	public void postDataFromUrl(final String url,final List<NameValuePair> params,
			final GetDataRespListener listener) {

		// Follows the same result and error handling as getDataFromUrl, but sends the name-value
		// pairs through postData.
		new ServiceAsynTask<VO>() {
			@Override
			protected VO callService() throws IOException, JsonParseException,
					AssertionError, BizException {
				return postData(url, params);
			}

			@Override
			protected void runWithResult(VO result) throws Exception {
				if (doCommonResult(result)) {
					if (listener != null) {
						if (result != null) {
							listener.onResponseListener(result);
						} else {
							listener.onResponseWithErrowListener(null,
									Constants.SERVER_ERROR);
						}
					}
				}
			}

			@Override
			protected void runWithError(VO result, int iErrorCode)
					throws Exception {
				if (listener != null) {
					listener.onResponseWithErrowListener(result, iErrorCode);
				}
			}
		}.execute();
	}

	private VO getData(String url) throws JsonSyntaxException,
			AssertionError, IOException, BizException {
		// The token's Type keeps generic arguments such as a list's element type, which a plain
		// Class would lose to erasure.
		return serviceHelper.getData(url, typeToken.getType());
	}

	private VO postData(String url,List<NameValuePair> params) throws JsonSyntaxException,
	AssertionError, IOException, BizException {
		return serviceHelper.postData(url, params, typeToken.getType());
	}
	/**
	 * 将map集合里的用作参数的字符串拼装至url中。 <br>
	 * 
	 * example:
	 * 
	 * Map<String,String> parms = new HashMap<String,String>(); <br>
	 * parms.put("key1", "value1");<br>
	 * parms.put("key2", "value2");<br>
	 * 
	 * String url = getUrl(HOST_URL+ "/Errsubmit.php"，parms); <br>
	 * 
	 * 则可以得到：Constants.HOST_URL+ "/Errsubmit.php?key1=value1&key2=value2"
	 * 
	 * @param inurl
	 * @param paras
	 * @return
	 */
	public static String getUrl(String inurl, Map<String, String> paras) {
		String parasTemp = encodeUrl(paras);
		if (null == parasTemp) {
			return inurl;
		}
		// A URL that already has a query gets the new pairs joined with '&' instead of a second
		// '?'.
		if (inurl.indexOf("?") != -1) {
			return inurl + "&" + parasTemp;
		} else {
			return inurl + "?" + parasTemp;
		}
	}

	/**
	 * 将map集合里的用作参数的字符串转化为一般的格式
	 * 
	 * @param parms
	 * @return
	 */
	public static String encodeUrl(Map<String, String> parms) {
		List<NameValuePair> qparams = getParamsList(parms);
		if (qparams != null && qparams.size() > 0) {
			// Pairs come out in the map's iteration order, which for a HashMap is not insertion
			// order.
			return URLEncodedUtils.format(qparams, "utf-8");
		}
		return null;
	}

	/**
	 * 将map集合转化为一个list<NameValuePair>集合
	 * 
	 * @param paramsMap
	 * @return
	 */
	private static List<NameValuePair> getParamsList(
			Map<String, String> paramsMap) {
		// Returning null here signals that there are no parameters, and encodeUrl passes that null
		// on to getUrl.
		if (paramsMap == null || paramsMap.size() == 0) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> map : paramsMap.entrySet()) {
			params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
		}
		return params;
	}
	
	
}
