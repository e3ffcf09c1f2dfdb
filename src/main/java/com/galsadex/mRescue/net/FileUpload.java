/*
 * Builds a multipart/form-data body by hand and streams it straight into an HttpURLConnection.
 * Each text parameter becomes one part, each file becomes one part with a guessed content type,
 * and a closing boundary ends the body. The timeout and the response reader are shared with
 * HttpUtil. Unlike HttpUtil, any exception (an unreachable host, an unreadable file) propagates to
 * the caller, while the finally block still disconnects.
 */
package com.galsadex.mRescue.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data POST: the text parameters, then each file as part "file0", "file1"...
 */
public class FileUpload {
	/**
	 * Each part opens with "--" plus this value, and the body ends with "--" plus it plus "--".
	 * The Content-Type header announces the same constant, so the server can find the part edges.
	 */
	private static final String BOUNDARY = "----mRescueFormBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	/**
	 * @return the response body, or null when the server does not answer 200
	 */
	public static String post(String url, Map<String, String> params, List<File> files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpUtil.TIMEOUT);
			conn.setReadTimeout(HttpUtil.TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value is sent as an empty part rather than skipped, so the field name
					// still reaches the server.
					String value = entry.getValue() == null ? "" : entry.getValue();
					out.write(("--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"" + CRLF + CRLF + value + CRLF).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					// Names with an unknown extension make guessContentTypeFromName return null,
					// so the part falls back to application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.write(("--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\"file" + i
							+ "\"; filename=\"" + file.getName() + "\"" + CRLF + "Content-Type: "
							+ (type == null ? "application/octet-stream" : type) + CRLF + CRLF).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					// This CRLF ends the raw file bytes, so the next boundary line starts on its
					// own line.
					out.write(CRLF.getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
			out.close();
			// A non-200 answer gives null, and a 200 gives the whole body decoded as UTF-8 by
			// HttpUtil.read.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? HttpUtil.read(conn.getInputStream()) : null;
		} finally {
			conn.disconnect();
		}
	}
}
