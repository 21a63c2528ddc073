package com.data.util;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class Utility {

	public static final int API_VER = 1;

	// Takes ARGV[1] off the hash's diamo when it covers it: {0, balance after}, else {1, balance}.
	private static final String PAY_SCRIPT = "local diamo = tonumber(redis.call('hget', KEYS[1], 'diamo') or 0) "
			+ "local pay = tonumber(ARGV[1]) "
			+ "if diamo < pay then return {1, diamo} end "
			+ "return {0, redis.call('hincrby', KEYS[1], 'diamo', -pay)}";

	/** [0, balance after] once pay is taken off the session's diamonds; [1, balance] when they are short. */
	@SuppressWarnings("unchecked")
	public static ArrayList<Long> payDiamo(Jedis jedis0, String session, int pay) {
		return new ArrayList<Long>((List<Long>) jedis0.eval(PAY_SCRIPT, 1, session, String.valueOf(pay)));
	}

	/** Records a spend of diamonds in diamo_cost. */
	public static void payDiamo(int reason, int uid, int gameId, int pay, int diamo, int group, int pid) throws SQLException {
		DataBase.use().executeUpdate(
				"insert into diamo_cost (reason, uid, gid, pay, diamo, groupId, pid, time) values (?, ?, ?, ?, ?, ?, ?, ?)",
				reason, uid, gameId, pay, diamo, group, pid, (int) (System.currentTimeMillis() / 1000));
	}

	/** The session's room while its hash is there; a stale one is cleared and gives null. */
	public static String getOldRoomV2(Jedis jedis0, int groupId, String session, int uid) {
		String room = jedis0.hget(session, "room");
		if (StringUtil.isNotEmpty(room) && !jedis0.exists(room)) {
			jedis0.hdel(session, "room");
			return null;
		}
		return room;
	}

	/** A match's summary fields, without the rec_<round> replays, or null when it is gone. */
	public static ITObject getMilitaryList(Jedis jedis5, String rec_key, String platform) {
		Map<String, String> rec = jedis5.hgetAll(rec_key);
		if (rec.isEmpty()) {
			return null;
		}
		ITObject obj = TObject.newInstance();
		obj.putUtfString("military_id", rec_key);
		for (Map.Entry<String, String> entry : rec.entrySet()) {
			if (!entry.getKey().startsWith("rec_")) {
				obj.putUtfString(entry.getKey(), entry.getValue());
			}
		}
		return obj;
	}
}
