/*
 * Serves the record endpoints. Two handlers look up rec_key values in the room_rec_log table, in a
 * window starting at midnight three days ago. They expand each key into a record object through
 * Utility.getMilitaryList, using a pooled Redis connection to group1_db5. The third handler reads
 * one round's playback straight from a hash in that same store. Each handler replies with code 0
 * and its payload through sendResponse.
 */
package com.elronex.service;

import com.data.bean.AccountBean;
import com.data.cache.AccountCache;
import com.data.util.Utility;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.routes.ActionKey;
import com.taurus.core.util.DateUtils;
import com.taurus.web.Controller;
import com.taurus.web.WebException;

import redis.clients.jedis.Jedis;

public class MilitaryService extends Controller {

	@ActionKey(value="get_military", validate=1)
	// 获取战绩列表
	public final void getMilitaryList() throws Exception {
		
		String session = getSession();
		
		ITObject reqData = getParams();

		// 获取3天前的0点
		int time3last = DateUtils.getBeginDay() - 259200;
		// 获取明天的0点
		int endTime = DateUtils.getEndDay();

		AccountBean acc = AccountCache.getAccount(session);
		// The query keeps only rows with gid = 0, newest first, and at most 20 of them, so the
		// response never holds more than 20 entries.
		String sql = String.format(
				"select rec_key from room_rec_log where uid=%s and gid = 0 and "
						+ "time>=%s and time<=%s ORDER BY time desc limit 0,20",
				acc.id, time3last, endTime);
		
		ITArray list = DataBase.use().executeQueryByTArray(sql);
		
		ITArray militaryList = TArray.newInstance();
		
		// A Redis connection is borrowed only when at least one key was found; no rows gives an
		// empty military_list, not an error.
		if(list.size() > 0){
			
			String platform = reqData.getUtfString("platform");
			
			Jedis jedis5 = Redis.use("group1_db5").getJedis();
			try {
				for (int i = 0; i < list.size(); i++) {
					ITObject row = list.getTObject(i);
					
					String rec_key = row.getUtfString("rec_key");
					
					ITObject obj = Utility.getMilitaryList(jedis5, rec_key, platform);
					
					// Keys whose record can't be built come back null and are dropped, so the list
					// can be shorter than the rows found.
					if(obj != null){
						militaryList.addTObject(obj);
					}
	
				}
			}finally {
				// Closing in finally returns the connection even when a lookup throws.
				jedis5.close();
			}
		}

		ITObject resData = TObject.newInstance();

		resData.putTArray("military_list", militaryList);

		sendResponse(0, resData);

	}

	// 根据房间号获取单条数据
	@ActionKey(value = "get_militaryByRoomId", validate = 1)
	public final void getMilitaryListByRoomId() throws Exception {

		ITObject reqData = getParams();
		String roomId = reqData.getUtfString("roomId");
		// 转义引号和反斜杠，防止SQL注入
		String safeRoomId = roomId == null ? null : roomId.replace("\\", "\\\\").replace("'", "''");

		ITArray militaryList = TArray.newInstance();

		// 获取3天前的0点
		int time3last = DateUtils.getBeginDay() - 259200;
		// There is no uid filter, no upper time bound and no ORDER BY, so with several matching
		// rows the database decides which single row is returned.
		String sql = String.format(
				"select rec_key from room_rec_log where roomid='%s' and time>=%s limit 0,1",safeRoomId, time3last);
		ITArray list = DataBase.use().executeQueryByTArray(sql);

		if (list.size() > 0) {
			String platform = reqData.getUtfString("platform");
			String rec_key = list.getTObject(0).getUtfString("rec_key");

			Jedis jedis5 = Redis.use("group1_db5").getJedis();
			try {
				ITObject data = Utility.getMilitaryList(jedis5, rec_key,
						platform);
				if (data != null) {
					militaryList.addTObject(data);
				}
			} finally {
				jedis5.close();
			}
		}

		ITObject resData = TObject.newInstance();
		resData.putTArray("military_list", militaryList);

		sendResponse(0, resData);
	}

	@ActionKey(value="get_playBack",validate=1 )
	public final void getPlayBack() throws Exception {
		ITObject reqData = getParams();
		
		String military = reqData.getUtfString("military_id");
		
		String round = reqData.getUtfString("round");
		
		// The playback is field rec_<round> of the hash named by military_id; for example, round
		// "2" reads rec_2. A missing hash or field gives null and ends the request with
		// WebException code 25.
		String playback = Redis.use("group1_db5").hget(military, "rec_"+round);
		
		if(playback == null) {
			throw new WebException(25);
		}
		
		ITObject resData = TObject.newInstance();
		resData.putUtfString("playback", playback);
		
		sendResponse(0, resData);
		
	}
	
}
