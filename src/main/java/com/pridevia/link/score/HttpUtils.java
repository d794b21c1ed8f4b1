/*
 * Turns a leaderboard reply string into a Score whose parallel arrays each hold one entry per
 * element of the reply's "list" array, in reply order.
 */
package com.pridevia.link.score;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析排行榜服务器的回复，格式如
 * {"list":[{"mask":"3","player":"x","area":"CN","score":120},...]}
 */
public class HttpUtils {

	/**
	 * 读不懂的回复（null、不是JSON、缺少字段）会抛出异常，CheckList 据此显示 msgtxt。
	 */
	public static Score getListScore(String reply) throws JSONException {
		if (reply == null)
			throw new JSONException("no reply");
		JSONArray list = new JSONObject(reply).getJSONArray("list");
		Score users = new Score();
		users.count = list.length();
		// All four arrays are sized to the row count, so an empty list gives count 0 and
		// zero-length arrays.
		users.mask = new String[users.count];
		users.player = new String[users.count];
		users.area = new String[users.count];
		users.score = new int[users.count];
		for (int k = 0; k < users.count; k++) {
			JSONObject row = list.getJSONObject(k);
			users.mask[k] = row.getString("mask");
			users.player[k] = row.getString("player");
			// Only area is optional and falls back to empty; a row without mask, player or score
			// throws.
			users.area[k] = row.optString("area", "");
			users.score[k] = row.getInt("score");
		}
		return users;
	}
}
