package com.data.cache;

import com.data.bean.AccountBean;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.StringUtil;

public class AccountCache {

	/** The account of the session that the login server wrote, or null. */
	public static AccountBean getAccount(String session) {
		String id = Redis.use("group1_db0").hget(session, "id");
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		AccountBean acc = new AccountBean();
		acc.id = Integer.parseInt(id);
		return acc;
	}
}
