/*
 * Wraps HttpURLConnection behind a fluent builder: callers set a mode, a URL, headers and
 * optionally a body, then call send(), then read the status, headers or body. The mode picks the
 * HTTP method; update and delete are sent as POST with an X-OP header. Body bytes are buffered in
 * memory by body() and written during send(). getBodyAsString() disconnects the connection when it
 * finishes, so it should be the last read.
 */
package com.ralnetro.gcymobileclass.data.network;

import android.text.TextUtils;
import android.util.Log;

import com.ralnetro.gcymobileclass.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Http服务的助手类
 */
public class HttpHelper {
	public static final int CREATE_MODE = 0;
	public static final int READ_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int DELETE_MODE = 3;

	private URL url;
	private HttpURLConnection connection;
	/**
	 * Defaults to 0, which is CREATE_MODE, so a helper with no mode call sends a POST.
	 */
	private int mode;
	/**
	 * Stays null until body() is called. send() writes it only when it holds at least one byte.
	 */
	private ByteArrayOutputStream inputBuffer;
	/**
	 * Created on the first header() call. Because it is a HashMap, a repeated header name keeps
	 * only its last value, and the send order is not preserved.
	 */
	private Map<String, String> headerValues;

	/**
	 * <ul>
	 * 指定HTTP连接的最大连接时长(50秒)
	 * </ul>
	 */
	private static final int CONNECTION_TIMEOUT = 50000;
	/**
	 * <ul>
	 * 指定HTTP连接的读操作超时时长(100秒)
	 * </ul>
	 */
	private static final int READ_TIMEOUT = 100000;

	public HttpHelper() {

	}

	/**
	 * The capacity argument is not stored or used, so this builds the same object as the
	 * no-argument constructor.
	 */
	public HttpHelper(int inputBufferCapacity) {

	}

	/**
	 * <ul>
	 * 设置请求方式为POST
	 * </ul>
	 * 
	 * @return
	 */
	public HttpHelper createMode() {
		return mode(CREATE_MODE);
	}

	/**
	 * <ul>
	 * 设置请求方式为GET
	 * </ul>
	 * 
	 * @return
	 */
	public HttpHelper readMode() {
		return mode(READ_MODE);
	}

	/**
	 * <ul>
	 * 设置请求方式为POST
	 * </ul>
	 * 
	 * @return
	 */
	public HttpHelper updateMode() {
		return mode(UPDATE_MODE);
	}

	/**
	 * <ul>
	 * 设置请求方式为POST
	 * </ul>
	 * 
	 * @return
	 */
	public HttpHelper deleteMode() {
		return mode(DELETE_MODE);
	}

	/**
	 * <ul>
	 * 设置请求模式(取模4)
	 * </ul>
	 * 
	 * @param mode
	 * @return
	 */
	public HttpHelper mode(int mode) {
		// Out-of-range values wrap: 5 becomes 1 (READ_MODE). A negative value such as -6 becomes
		// -2, which matches no case in send(), so the connection keeps its default GET method.
		this.mode = mode % 4;
		return this;
	}

	/**
	 * <ul>
	 * 设置请求路径
	 * </ul>
	 * 
	 * @param urlString
	 * @return
	 * @throws MalformedURLException
	 */
	public HttpHelper url(String urlString) throws MalformedURLException {
		// A null string leaves any previously set URL in place. A malformed string throws from the
		// URL constructor.
		if (urlString != null) {
			this.url = new URL(urlString);
		}
		return this;
	}

	/**
	 * <ul>
	 * 设置请求路径
	 * </ul>
	 * 
	 * @param url
	 * @return
	 */
	public HttpHelper url(URL url) {
		this.url = url;
		return this;
	}

	/**
	 * <ul>
	 * 设置请求参数
	 * </ul>
	 * 
	 * @param header
	 * @param value
	 * @return 该结构实例, 便于链式调用
	 */
	public HttpHelper header(String header, String value) {
		ensureHeaderValuesNotNull();
		this.headerValues.put(header, value);
		return this;
	}

	/**
	 * <ul>
	 * 读取输入流作为请求内容，读完后关闭该流
	 * </ul>
	 * 
	 * @param stream
	 * @return
	 */
	public HttpHelper body(InputStream stream) {
		// Each call replaces any earlier body rather than appending to it.
		this.inputBuffer = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int len;
		try {
			// If reading fails midway, the bytes already copied stay in the buffer and are still
			// sent.
			while ((len = stream.read(buf)) > -1) {
				this.inputBuffer.write(buf, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return this;
	}

	/**
	 * <ul>
	 * 设置其他参数和写入请求内容，并发送请求
	 * </ul>
	 * 
	 * @throws IOException
	 */
	public void send() throws IOException {
		// Dropping the old connection first means each send() gets a fresh connection, which is
		// what lets the same helper be sent twice.
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}

		if (this.url == null || StringUtil.isEmptyOrNull(this.url.getHost())) {
			throw new MalformedURLException();
		}
		this.connection = (HttpURLConnection) this.url.openConnection();

		this.connection.setUseCaches(false);
		this.connection.setConnectTimeout(CONNECTION_TIMEOUT);
		this.connection.setReadTimeout(READ_TIMEOUT);

		switch (this.mode) {
		case CREATE_MODE:
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.setDoInput(true);
			break;
		case READ_MODE:
			connection.setRequestMethod("GET");
			break;
		case UPDATE_MODE:
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.addRequestProperty("X-OP", "Update");
			break;
		case DELETE_MODE:
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.addRequestProperty("X-OP", "Delete");
			break;
		}
		// Headers are applied after the mode's properties. setRequestProperty replaces existing
		// values, so a caller header named X-OP would override the Update or Delete marker.
		if (this.headerValues != null) {
			for (String header : this.headerValues.keySet()) {
				this.connection.setRequestProperty(header,
						this.headerValues.get(header));
			}
		}

		this.connection.setInstanceFollowRedirects(true);

		// Opening the output stream also connects, so the connect() below then has no further
		// effect.
		if (this.inputBuffer != null && this.inputBuffer.size() > 0) {
			byte[] buffer = this.inputBuffer.toByteArray();
			this.connection.getOutputStream().write(buffer, 0, buffer.length);
			this.connection.getOutputStream().flush();
			this.connection.getOutputStream().close();
		}
		this.connection.connect();
	}

	public boolean isConnected() {
		return this.connection != null;
	}

	public boolean isSuccessful() {
		if (this.connection != null) {
			try {
				int status = this.connection.getResponseCode();
				// The range 200 to 399 counts as success, so redirects and 304 replies pass.
				if (status < 200 || status >= 400) {
					Log.e("httphelper", "");
				}
				// send() always turns caches off, so for connections it opens, the -1 branch never
				// applies and only statuses 200 to 399 pass.
				return ((status >= 200 && status < 400) || (this.connection
						.getUseCaches() && status == -1));
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isLatest() {
		if (this.connection != null) {
			try {
				int status = this.connection.getResponseCode();
				return status == HttpURLConnection.HTTP_NOT_MODIFIED;
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	public String getLastModified() {
		if (this.connection != null) {
			return this.connection.getHeaderField("Last-Modified");
		} else {
			return null;
		}
	}

	public String getETag() {
		if (this.connection != null) {
			return this.connection.getHeaderField("Etag");
		} else {
			return null;
		}
	}

	public String getContentType() {
		if (this.connection != null) {
			return this.connection.getContentType();
		} else {
			return null;
		}
	}

	/**
	 * The connection itself returns -1 for an unknown length, while this method returns 0 when
	 * there is no connection at all.
	 */
	public int getContentLength() {
		if (this.connection != null) {
			return this.connection.getContentLength();
		} else {
			return 0;
		}
	}

	public String getContentEncoding() {
		if (this.connection != null) {
			return this.connection.getContentEncoding();
		} else {
			return null;
		}
	}

	public int getResponseCode() throws IOException {
		if (this.connection != null) {
			return this.connection.getResponseCode();
		} else {
			return -1;
		}
	}

	public String getHeader(String header) {
		if (this.connection != null) {
			return this.connection.getHeaderField(header);
		} else {
			return null;
		}
	}

	/**
	 * Decompression follows Content-Encoding. Unlike getBodyAsString(), this leaves the connection
	 * open, and the caller owns the returned stream.
	 */
	public InputStream getBody() throws IOException {
		if (this.connection != null) {
			String encoding = this.connection.getContentEncoding();
			if (isSuccessful()) {
				if ("gzip".equals(encoding)) {
					return new GZIPInputStream(this.connection.getInputStream());
				} else if ("deflate".equals(encoding)) {
					return new InflaterInputStream(
							this.connection.getInputStream());
				} else {
					return this.connection.getInputStream();
				}
			} else {
				if ("gzip".equals(encoding)) {
					return new GZIPInputStream(this.connection.getErrorStream());
				} else if ("deflate".equals(encoding)) {
					return new InflaterInputStream(
							this.connection.getErrorStream());
				} else {
					return this.connection.getErrorStream();
				}
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds the text using the charset from Content-Type, undoing gzip or deflate, and reads 1024
	 * characters at a time. It returns null on a read error or when an error reply has no stream.
	 * The finally block closes the reader and disconnects even on the early null return.
	 */
	public String getBodyAsString() {
		if (this.connection != null) {
			InputStreamReader reader = null;
			try {
				String encoding = this.connection.getContentEncoding();
				String charset = getContentType(this.connection
						.getContentType());
				if (isSuccessful()) {
					if ("gzip".equals(encoding)) {
						reader = new InputStreamReader(new GZIPInputStream(
								this.connection.getInputStream()), charset);
					} else if ("deflate".equals(encoding)) {
						reader = new InputStreamReader(new InflaterInputStream(
								this.connection.getInputStream()), charset);
					} else {
						reader = new InputStreamReader(
								this.connection.getInputStream(), charset);
					}
				} else {
					InputStream stream = this.connection.getErrorStream();
					if (stream != null) {
						if ("gzip".equals(encoding)) {
							reader = new InputStreamReader(
									new GZIPInputStream(stream), charset);
						} else if ("deflate".equals(encoding)) {
							reader = new InputStreamReader(
									new InflaterInputStream(stream), charset);
						} else {
							reader = new InputStreamReader(stream, charset);
						}
					} else {
						return null;
					}
				}
				StringBuilder builder = new StringBuilder();
				char[] bytes = new char[1024];
				int len;
				while ((len = reader.read(bytes)) > -1) {
					builder.append(bytes, 0, len);
				}
				return builder.toString();
			} catch (UnsupportedEncodingException ex) {
				// 读取失败时返回null
			} catch (IOException ex) {
				// 读取失败时返回null
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
					}
				}
				close();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * <ul>
	 * 从Content-Type中解析字符集，默认为UTF-8
	 * </ul>
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getContentType(String _contentType) {
		// For example, "application/json; charset=GBK" splits into two parts; the trimmed second
		// part starts with "charset=", which gives "GBK". The prefix match ignores case, the value
		// keeps its case, a later charset part wins, and "charset=" with nothing after it falls
		// back to UTF-8.
		String contentType = _contentType;
		String charset = "UTF-8";

		if (contentType == null) {
		} else {

			String[] values = contentType.split(";");

			for (String value : values) {
				value = value.trim();

				if (value.toLowerCase().startsWith("charset=")) {
					charset = value.substring("charset=".length());
				}
			}

			if (TextUtils.isEmpty(charset))
				charset = "UTF-8";
		}
		return charset;
	}

	/**
	 * 如果请求中的头信息值映射不存在，则初始化为一个新的
	 */
	private void ensureHeaderValuesNotNull() {
		if (this.headerValues == null) {
			this.headerValues = new HashMap<String, String>();
		}
	}

	/**
	 * <ul>
	 * 关闭此请求中的相关资源
	 * </ul>
	 */
	public void close() {
		// Closing a ByteArrayOutputStream has no effect. The connection field is not cleared, so
		// isConnected() still returns true after close().
		if (this.inputBuffer != null) {
			try {
				this.inputBuffer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (this.connection != null) {
			this.connection.disconnect();
		}
	}
}
