/*
 * Sends leaderboard requests over HTTP to the base address in server. checkList issues a GET with
 * query parameters and submitScore a POST form. Both go through request, which returns the whole
 * body as UTF-8 text for a 200 reply and throws IOException for any other status.
 */
package com.pridevia.link.score;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 与排行榜服务器通信。服务器地址只在 server 一处设置。
 */
public class IntegralManage {

	// 排行榜服务器地址（本机）
	public static String server = "http://127.0.0.1:8642";

	/**
	 * 取排行榜，period 为 "day"、"month" 或 "all"，返回服务器的回复。
	 */
	public static String checkList(String gameid, String period) throws IOException {
		return request("/list?gameid=" + enc(gameid) + "&period=" + enc(period), null);
	}

	/**
	 * 提交分数，地区为设备语言设置的国家。
	 */
	public static String submitScore(String gameid, String player, String score) throws IOException {
		// area is the default locale's country code, which is empty when that locale names no
		// country.
		return request("/submit", "gameid=" + enc(gameid) + "&player=" + enc(player)
				+ "&score=" + enc(score) + "&area=" + enc(Locale.getDefault().getCountry()));
	}

	private static String enc(String s) throws IOException {
		// Every parameter is URL-encoded as UTF-8, and null is sent as an empty value.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	// body 为 null 时用 GET，否则 POST 表单
	private static String request(String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		try {
			// Connecting is capped at 5 s and each read at 10 s, so an unreachable server ends in
			// an IOException instead of blocking the calling thread indefinitely.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
