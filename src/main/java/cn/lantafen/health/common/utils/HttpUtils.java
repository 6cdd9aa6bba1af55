/*
 * Posts a JSON string over HttpURLConnection and returns the response body as UTF-8 text, whether
 * the status signals success or error. Any IOException is rethrown as UncheckedIOException with
 * the URL in the message.
 */
package cn.lantafen.health.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 通用http发送方法
 */
public class HttpUtils {

	public static String sendJSONPost(String url, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The connect is limited to 10 seconds and each read to 30 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Status codes 400 and above are read from the error stream so that their body is
			// still returned. That stream can be null, in which case the method returns an empty
			// string.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try (in) {
					in.transferTo(body);
				}
			}
			return body.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("POST " + url + " failed", e);
		}
	}
}
