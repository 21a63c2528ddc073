// Stand-in for the com.taurus framework, which no registry serves: named Jedis pools.
// A name "<group>_db<N>" selects database N of the server at -Dredis.host and -Dredis.port.
package com.taurus.core.plugin.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class Redis {

	private static final Map<String, Redis> pools = new ConcurrentHashMap<>();

	private final JedisPool pool;

	private Redis(String name) {
		int db = Integer.parseInt(name.substring(name.lastIndexOf("_db") + 3));
		pool = new JedisPool(new JedisPoolConfig(), System.getProperty("redis.host", "localhost"),
				Integer.getInteger("redis.port", 6379), 2000, null, db);
	}

	public static Redis use(String name) {
		return pools.computeIfAbsent(name, Redis::new);
	}

	/** The caller closes the Jedis to give it back. */
	public Jedis getJedis() {
		return pool.getResource();
	}

	public String hget(String key, String field) {
		try (Jedis jedis = getJedis()) {
			return jedis.hget(key, field);
		}
	}

	public String rpop(String key) {
		try (Jedis jedis = getJedis()) {
			return jedis.rpop(key);
		}
	}

	public long lpush(String key, String... values) {
		try (Jedis jedis = getJedis()) {
			return jedis.lpush(key, values);
		}
	}
}
