/*
 * Sends UTF-8 form parameters through one shared path. request builds a URL-encoded query and
 * either appends it to the URL for GET or writes it as the body for POST. It returns the text of a
 * 200 response. Exceptions are printed and turned into null, so callers only test for null.
 * TIMEOUT and read are package-visible so FileUpload reuses them.
 */
package com.galsadex.mRescue.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET/POST of UTF-8 form parameters. Both return the response body, or null on any failure
 * (no answer, non-200, exception). A null parameter value is sent as empty.
 */
public class HttpUtil {
	/**
	 * Ten seconds, used for both the connect and the read timeout.
	 */
	static final int TIMEOUT = 10 * 1000;

	public static String http_get(String url, Map<String, String> params) {
		return request(url, params, false);
	}

	public static String http_post(String url, Map<String, String> params) {
		return request(url, params, true);
	}

	private static String request(String url, Map<String, String> params, boolean post) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue() == null ? "" : entry.getValue();
					// Keys and values are form-encoded, so {a=1, b="x y"} becomes a=1&b=x+y. The
					// order follows the map's iteration order.
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			if (!post && query.length() > 0) {
				// A URL that already has a query is extended with "&", so "s?id=2" becomes
				// "s?id=2&a=1". Otherwise "?" starts the query.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads to the end in 4 KB chunks and closes the stream. All the bytes are decoded together as
	 * UTF-8, so a multi-byte character split across two chunks still decodes correctly.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
