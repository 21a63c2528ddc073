// Stand-in for the com.taurus framework, which no registry serves: a lock held in Redis
// under a key of its own, derived from the key it guards.
package com.taurus.core.plugin.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

public class RedisLock {

	private final String lockKey;

	private final Jedis jedis;

	public RedisLock(String key, Jedis jedis) {
		this.lockKey = "lock:" + key;
		this.jedis = jedis;
	}

	public void lock() throws InterruptedException {
		while (jedis.set(lockKey, "1", SetParams.setParams().nx().ex(10)) == null) {
			Thread.sleep(10);
		}
	}

	public void unlock(boolean closeJedis) {
		jedis.del(lockKey);
		if (closeJedis) {
			jedis.close();
		}
	}
}
