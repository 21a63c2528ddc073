/*
 * Creates and joins rooms whose state lives in Redis. Room hashes "room:<id>" and per-session
 * hashes in group1_db0 are read and written while a RedisLock keyed on the session is held, so one
 * session's create and join steps don't interleave. createRoom charges diamonds, takes an id from
 * the free_room list in group1_db1, writes the room hash and binds the session to it.
 * publicJoinRoom resumes a room the player already belongs to or opens the requested one, and
 * reassigns the game server when the stored one is gone. Both choose a server through _getSvr,
 * which picks the least-loaded server of the game.
 */
package com.elronex.service;

import com.data.bean.GameBean;
import com.data.cache.AccountCache;
import com.data.cache.GameCache;
import com.data.util.Utility;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.plugin.redis.RedisLock;
import com.taurus.core.routes.ActionKey;
import com.taurus.core.util.Logger;
import com.taurus.core.util.StringUtil;
import com.taurus.web.Controller;
import com.taurus.web.WebException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class RoomService extends Controller {

	private static Logger log = Logger.getLogger(RoomService.class);

	@ActionKey(value="create_room", validate=1)
	public final void createRoom() throws Exception {

		String session = getSession();

		ITObject reqData = getParams();

		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		
		RedisLock lock = null;
		try {
			// The check and later write of the session's room field both happen under this lock,
			// so a parallel request for the same session can't slip in between them.
			lock = new RedisLock(session, jedis0);
			lock.lock();
			String oldRoom = jedis0.hget(session, "room");
			if (StringUtil.isNotEmpty(oldRoom)) {
				throw new WebException(3); // 当前已经进过一个房间，不允许进下一个房间
			}

			int gameId = reqData.getInt("game_id");
			GameBean gb = GameCache.getGame(gameId);
			String svr = _getSvr(jedis0, gb);
			if (svr == null) {
				throw new WebException(6);
			}

			ITObject configData = reqData.getTObject("config_data");
										
			int maxPlayers = gb.maxPlayers;

			// A maxPlayers value in the config overrides the game's default seat count.
			if (configData.containsKey("maxPlayers")) {
				maxPlayers = configData.getInt("maxPlayers");
			}

			int opt = configData.getInt("opt");
			// The price key combines opt and seat count; for example, opt 1 with 4 players reads
			// pay1_4. A missing entry counts as a configuration error and fails with code 1.
			Integer pay = gb.pay.get("pay" + opt + "_" + maxPlayers);
			if (pay == null) {
				log.warn("pay no set!");
				throw new WebException(1);
			}

			int uid = AccountCache.getAccount(session).id;

			if (pay > 0) {
				// 扣除钻石
				ArrayList<Long> result_list = Utility.payDiamo(jedis0, session, pay);
				if (result_list == null) {
					throw new WebException(1); // 分币错误
				}
				long result = result_list.get(0);
				if (result != 0) {
					throw new WebException(7); // 钻石不足，请立即购买
				}
				long cur_diamo = result_list.get(1);
				Utility.payDiamo(98, uid, gameId, pay, (int)cur_diamo, 0, 0);
			}

			List<String> server_ip = jedis0.hmget(svr, "ip", "port");

			// rpop followed by lpush of the same id rotates free_room: the id moves from the tail
			// to the head rather than leaving the list.
			String newRoomId = Redis.use("group1_db1").rpop("free_room");

			Redis.use("group1_db1").lpush("free_room", newRoomId);

			// Room hashes are keyed room:<id>; joinRoom builds the same key and publicJoinRoom
			// strips the prefix when replying.
			String createCode = "room" + ":" + newRoomId;
			
			Long createTime = System.currentTimeMillis()/1000;

			Map<String, String> roomMap = new HashMap<String, String>();
			roomMap.put("id", newRoomId);
			roomMap.put("owner", session);
			roomMap.put("svr", svr);// 添加创建房间的服务器ID
			roomMap.put("create_time", createTime+"");
			roomMap.put("AA", "0");
			roomMap.put("pay", pay + "");
			roomMap.put("agent", "0"); // 非代开房间
			roomMap.put("payer", uid + "");
			roomMap.put("maxPlayers", maxPlayers + "");
			roomMap.put("times", gb.opt.get(opt) + "");
			roomMap.put("opt", opt + "");
			roomMap.put("status", "0");
			
			// These keys are removed before the config is serialized into options, so options
			// carries only the remaining game settings; opt and maxPlayers are stored in their own
			// fields.
			configData.del("opt");
			configData.del("AA");
			configData.del("maxPlayers");
			roomMap.put("options", configData.toJson());
			roomMap.put("game", String.valueOf(gameId)); // 游戏ID

			roomMap.put("open", "1");// 1是open, 0是锁定
			roomMap.put("round", "0");
			// The creator starts as the only player, in seat 1, with score 0.
			roomMap.put("score_" + uid, "0");
			roomMap.put("players", "["+uid+"]");
			roomMap.put("seats", "[1]");


			// 写入Redis
			jedis0.hmset(createCode, roomMap);

			jedis0.hset(session, "room", createCode);
			// With API_VER 1 the session's seat is tracked as well; publicJoinRoom clears it
			// together with room.
			if (Utility.API_VER == 1) {
				jedis0.hset(session, "seat", "1");
			}
			
			ITObject resData = TObject.newInstance();
			resData.putUtfString("room_id", newRoomId);

			ITObject gameObj = gb.getTObject();

			resData.putTObject("game_info", gameObj);
			resData.putUtfString("server_ip", server_ip.get(0));
			resData.putUtfString("server_port", server_ip.get(1));
			
			sendResponse(0, resData);

		} finally {
			// lock stays null if RedisLock construction failed, so unlock runs only for a created
			// lock, while the connection is always closed.
			if (null != lock) {
				lock.unlock(false);
			}
			jedis0.close();
		}
	}
	
	/**
	 * 进入房间的公共逻辑，可供外部调用
	 * */
	public static final ITObject publicJoinRoom(String session, String room_key, String platform) throws Exception {
		Jedis jedis0 = Redis.use("group1_db0").getJedis();
		RedisLock lock = null;
		try {
			String finalRoom = room_key;
			int uid = AccountCache.getAccount(session).id;

			lock = new RedisLock(session, jedis0);
			lock.lock();
			
			// A room the session already belongs to takes priority over the requested key, and
			// such a re-entry skips the agent and open checks below.
			String oldRoom = Utility.getOldRoomV2(jedis0, 0, session, uid);
			boolean enter_old = false;
			if (StringUtil.isNotEmpty(oldRoom)) {
				enter_old = true;
				finalRoom = oldRoom;
			}

			// 查找房间
			List<String> room_list = jedis0.hmget(finalRoom, "agent", "hp_times", "status", "open",
					"svr", "game", "group", "hpOnOff", "maxPlayers", "AA", "opt", "owner", "gpid");
			// hmget returns values in the order of the field names, so index 2 is status; a
			// nonexistent room gives null at every index and fails here with code 11.
			String status = room_list.get(2);
			if (StringUtil.isEmpty(status)) {
				throw new WebException(11); // 房间号不存在
			}
			int _status = Integer.parseInt(status);
			
			// For status 2 or 3 the session's room binding (and on API_VER 1 its seat) is removed
			// so the player isn't sent back to it, then the request fails with 1005.
			if(_status == 3 || _status == 2) {
				if (Utility.API_VER == 1) {
					jedis0.hdel(session, new String[]{"room", "seat"});
				} else {
					jedis0.hdel(session, new String[]{"room"});
				}
				throw new WebException(1005); // 房间内容有误,清除退出房间
			}
			
			// hp_times stays 10 unless the room has agent 1 and a stored hp_times; for example,
			// agent 1 with 20 gives 20, while agent 0 with 20 still gives 10.
			int hp_times = 10;
			String agent=room_list.get(0);
			if (StringUtil.isNotEmpty(agent)) {
				int _agent=Integer.parseInt(agent);
				if (!enter_old&&_agent==1) {
					throw new WebException(81);//该房间属非匹配房间,正式创建完毕后会自动开启
				}

				String hp_times_str=room_list.get(1);
				hp_times=StringUtil.isNotEmpty(hp_times_str)?Integer.parseInt(hp_times_str):10;
				hp_times = _agent==1?hp_times:10;
			}

			// Every room hash is expected to carry game; a missing value makes parseInt throw.
			int gameId = Integer.parseInt(room_list.get(5));
			
			GameBean gb = GameCache.getGame(gameId);
			if (!enter_old) {
				String open=room_list.get(3);
				if (StringUtil.isEmpty(open) || open.equals("0")) {
					throw new WebException(10);//本房间不开放
				}
			}
			
			// 根据房间找服务器，服务器不存在时重新分配
			String svr = room_list.get(4);
			// A stored server whose key no longer exists in Redis is replaced with the
			// least-loaded one, and that choice is written back to the room.
			if (svr == null || !jedis0.exists(svr)) {
				svr = _getSvr(jedis0, gb);
			}

			if (svr == null) {
				throw new WebException(6);
			}

			jedis0.hset(finalRoom, "svr", svr);
			jedis0.hset(session, "room", finalRoom);
			ITObject resData = TObject.newInstance();
			
			resData.putUtfString("room_id", finalRoom.replace("room:", ""));
			resData.putInt("hp_times", hp_times);
			ITObject gameObj = gb.getTObject();
			resData.putTObject("game_info", gameObj);
			resData.putInt("status", _status);
			
			List<String> server_ip = jedis0.hmget(svr, "ip", "port");
			
			resData.putUtfString("server_ip", server_ip.get(0));
			resData.putUtfString("server_port", server_ip.get(1));
			String g_str=room_list.get(6);
			int groupId = 0;
			if(StringUtil.isNotEmpty(g_str)){
				groupId=Integer.parseInt(g_str);
			}
			String hpOnOff_str=room_list.get(7);
			int hpOnOff=0;
			if(StringUtil.isNotEmpty(hpOnOff_str)){
				hpOnOff=Integer.parseInt(hpOnOff_str);
			}
			resData.putInt("hpOnOff", hpOnOff);
			
			// Group rooms also report the group id, the room's gpid as pid (0 if unset), and the
			// player's lev from group1_db10, which defaults to 3.
			if(groupId>0){
				resData.putInt("groupId", groupId);
				String gpid=room_list.get(12);
				resData.putInt("pid", (StringUtil.isNotEmpty(gpid))?Integer.parseInt(gpid):0);
				
				String gm_key="gm_"+groupId+"_"+uid;
				String lev_str=Redis.use("group1_db10").hget(gm_key, "lev");
				int lev=3;//默认为都是3
				if(StringUtil.isNotEmpty(lev_str)) {
					lev=Integer.parseInt(lev_str);
				}
				resData.putInt("lev", lev);
			}
			return resData;
			
		} finally {
			if (null != lock) {
				lock.unlock(false);
			}
			jedis0.close();			
		}
	}

	/**
	 * 申请加入房间
	 */
	@ActionKey(value="join_room", validate=1)
	public final void joinRoom() throws Exception {

		String session = getSession();
		ITObject reqData = getParams();

		// WebException codes are passed through as the response code; any other exception is
		// printed and answered with 500; both replies have a null body.
		try {
			String room_key = "room" + ":" + reqData.getUtfString("room_id");
			String platform = reqData.getUtfString("platform");
			
			sendResponse(0, publicJoinRoom(session, room_key, platform));
			
		} catch (WebException e) {
			
			sendResponse(e.getCode(), null);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			sendResponse(500, null);
			
		}

	}

	/**
	 * Returns the server in gb.svr_list with the smallest conns value and skips servers without
	 * conns; for example, conns 5, none, 3 picks the third. Because the comparison is strict, ties
	 * keep the first server seen in the set's iteration order, and null means no server had conns.
	 */
	private static final String _getSvr(Jedis jedis0, GameBean gb) {
		String svr = null;
		Set<String> gamesvrs = gb.svr_list;
		Integer conns = null;
		for (String str : gamesvrs) {
			String currConns = jedis0.hget(str, "conns");
			if (conns == null && currConns != null || 
					conns != null && currConns != null && Integer.parseInt(currConns) < conns){
				conns = Integer.parseInt(currConns);
				svr = str;
			}
		}
		return svr;
	}
	
}
