/*
 * Reads a game's settings from the Redis hash game:<id> into a GameBean the first time it is asked
 * for, and keeps that bean in a shared map, so later edits to the hash go unseen.
 */
package com.data.cache;

import com.data.bean.GameBean;
import com.taurus.core.plugin.redis.Redis;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;

public class GameCache {

	private static final Map<Integer, GameBean> games = new ConcurrentHashMap<Integer, GameBean>();

	public static GameBean getGame(int id) {
		// If load throws, nothing is stored and the next call for that id tries again.
		return games.computeIfAbsent(id, GameCache::load);
	}

	private static GameBean load(int id) {
		Map<String, String> map;
		try (Jedis jedis0 = Redis.use("group1_db0").getJedis()) {
			map = jedis0.hgetAll("game:" + id);
		}
		GameBean gb = new GameBean();
		gb.id = id;
		gb.maxPlayers = Integer.parseInt(map.get("maxPlayers"));
		gb.svr_list.addAll(Arrays.asList(map.get("svr").split(",")));
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith("pay")) {
				gb.pay.put(key, Integer.parseInt(entry.getValue()));
			} else if (key.startsWith("opt")) {
				// For example, opt1=8 becomes option 1 playing 8 rounds, while pay keys such as
				// pay1_4 are kept whole.
				gb.opt.put(Integer.parseInt(key.substring(3)), Integer.parseInt(entry.getValue()));
			}
		}
		return gb;
	}
}
