/*
 * Runs end-to-end checks of the HTTP actions on localhost:8081 against Redis on 6379 and the
 * database that DataBase.use reaches. start seeds game 1 and its servers once and then starts
 * Main. Each test builds sessions and rooms under ids offset from UID. post sends a JSON body with
 * an optional session header and parses the JSON answer.
 */
package elnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.taurus.core.plugin.database.DataBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** Writes Redis and MariaDB as the login and game servers would, then calls the server that Main starts. */
class ServerTest {

	// Ids of this run's own, so that earlier runs' data does not count.
	static final int UID = (int) (System.currentTimeMillis() % 100_000_000) * 10;

	/**
	 * One connection, on database 0 by default, that every test shares for sessions, games,
	 * servers and rooms.
	 */
	static final Jedis db0 = new Jedis("localhost", 6379);

	@BeforeAll
	static void start() throws Exception {
		db0.del("game:1");
		// Option 1 costs 2 diamonds for 4 players (pay1_4) and plays 8 rounds (opt1); game 1 has
		// no fields for option 2.
		db0.hset("game:1", Map.of("maxPlayers", "4", "pay1_4", "2", "opt1", "8", "svr", "svr1,svr2,svr3"));
		// svr2 has fewer conns than svr1 and svr3 is deleted, so a new room is expected on svr2,
		// port 9002.
		db0.hset("svr1", Map.of("ip", "127.0.0.1", "port", "9001", "conns", "5"));
		db0.hset("svr2", Map.of("ip", "127.0.0.1", "port", "9002", "conns", "3"));
		db0.del("svr3");
		Main.main(new String[0]);
	}

	static String session(int uid, int diamo) {
		String session = "test_" + uid;
		// hset with a map sets only these two fields, so a room field already in the hash stays.
		db0.hset(session, Map.of("id", String.valueOf(uid), "diamo", String.valueOf(diamo)));
		return session;
	}

	static JSONObject post(String action, String session, String body) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://localhost:8081/" + action))
				.POST(HttpRequest.BodyPublishers.ofString(body));
		if (session != null) {
			req.header("session", session);
		}
		return new JSONObject(HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	static JSONObject createRoom(String session, String roomId, int opt) throws Exception {
		try (Jedis db1 = new Jedis("localhost", 6379)) {
			db1.select(1);
			// Leaves free_room in database 1 holding only roomId, so the created room's id is
			// known in advance.
			db1.del("free_room");
			db1.rpush("free_room", roomId);
		}
		return post("create_room", session, "{\"game_id\":1,\"config_data\":{\"opt\":" + opt + "}}");
	}

	@Test
	void actionWithoutSessionAnswers401() throws Exception {
		assertEquals(401, post("get_playBack", null, "").getInt("code"));
	}

	@Test
	void createRoomOnTheLeastLoadedServer() throws Exception {
		String roomId = String.valueOf(UID + 1);
		String session = session(UID + 1, 10);
		// 10 diamonds less the 2 for option 1 with 4 players leaves 8, and opt1 gives the room 8
		// times.
		JSONObject res = createRoom(session, roomId, 1);
		assertEquals(0, res.getInt("code"));
		JSONObject data = res.getJSONObject("data");
		assertEquals(roomId, data.getString("room_id"));
		assertEquals("9002", data.getString("server_port"));
		assertEquals(1, data.getJSONObject("game_info").getInt("game_id"));
		assertEquals("8", db0.hget(session, "diamo"));
		assertEquals("room:" + roomId, db0.hget(session, "room"));
		assertEquals("8", db0.hget("room:" + roomId, "times"));
		assertEquals("svr2", db0.hget("room:" + roomId, "svr"));
		// The spend is in diamo_cost: deleting it finds one row.
		assertEquals(1, DataBase.use().executeUpdate("delete from diamo_cost where uid = ? and pay = 2 and diamo = 8", UID + 1));
	}

	@Test
	void createRoomErrors() throws Exception {
		String inRoom = session(UID + 2, 10);
		db0.hset(inRoom, "room", "room:0");
		// With a room field set on the session, creation is expected to answer 3.
		assertEquals(3, createRoom(inRoom, "1", 1).getInt("code"));
		String poor = session(UID + 3, 1);
		// 1 diamond cannot cover the price of 2, so the answer is 7 and the balance stays at 1.
		assertEquals(7, createRoom(poor, "1", 1).getInt("code"));
		assertEquals("1", db0.hget(poor, "diamo"));
		// Option 2 has no fields in game:1, which is expected to give code 1.
		assertEquals(1, createRoom(session(UID + 4, 10), "1", 2).getInt("code"));
	}

	@Test
	void joinRoom() throws Exception {
		String roomId = String.valueOf(UID + 5);
		createRoom(session(UID + 5, 10), roomId, 1);
		String guest = session(UID + 6, 10);
		// The guest joins the room the owner created above, which sits on svr2.
		JSONObject res = post("join_room", guest, "{\"room_id\":\"" + roomId + "\"}");
		assertEquals(0, res.getInt("code"));
		assertEquals("127.0.0.1", res.getJSONObject("data").getString("server_ip"));
		assertEquals("9002", res.getJSONObject("data").getString("server_port"));
		assertEquals("room:" + roomId, db0.hget(guest, "room"));
	}

	@Test
	void joinRoomErrorsAndGroups() throws Exception {
		String over = "room:" + (UID + 7);
		// The room is written directly with status 2; joining it is expected to give 1005 and drop
		// the member's room field.
		db0.hset(over, Map.of("status", "2", "game", "1", "open", "1", "svr", "svr1"));
		String member = session(UID + 7, 10);
		db0.hset(member, "room", over);
		assertEquals(1005, post("join_room", member, "{\"room_id\":\"" + (UID + 7) + "\"}").getInt("code"));
		assertFalse(db0.hexists(member, "room"));

		// No room:<UID+8> hash was written, so the answer is 11.
		assertEquals(11, post("join_room", member, "{\"room_id\":\"" + (UID + 8) + "\"}").getInt("code"));

		// The answer is expected to echo group as groupId and gpid as pid.
		db0.hset("room:" + (UID + 9), Map.of("status", "1", "game", "1", "open", "1", "svr", "svr1", "group", "7", "gpid", "9"));
		JSONObject data = post("join_room", member, "{\"room_id\":\"" + (UID + 9) + "\"}").getJSONObject("data");
		assertEquals(7, data.getInt("groupId"));
		assertEquals(9, data.getInt("pid"));
		assertEquals(3, data.getInt("lev"));
	}

	/** Three gid-0 matches of one uid, the third too old, and one of gid 5; keys rec_<uid>_<n>. */
	static String matches(int uid) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Each pair is a gid and a time: one minute, one day and ten days ago for gid 0, then 30
		// seconds ago for gid 5.
		long[][] rows = { { 0, now - 60 }, { 0, now - 86400 }, { 0, now - 864000 }, { 5, now - 30 } };
		try (Jedis db5 = new Jedis("localhost", 6379)) {
			db5.select(5);
			for (int i = 0; i < rows.length; i++) {
				String key = "rec_" + uid + "_" + i;
				// The rec_key also serves as roomid, which getMilitaryByRoomId looks up.
				DataBase.use().executeUpdate("insert into room_rec_log (uid, gid, roomid, rec_key, time) values (?, ?, ?, ?, ?)",
						uid, rows[i][0], key, key, rows[i][1]);
				// Each summary hash holds score i and one replay under rec_1.
				db5.hset(key, Map.of("score", String.valueOf(i), "rec_1", "replay " + i));
			}
		}
		return session(uid, 0);
	}

	@Test
	void getMilitaryListsRecentMatchesNewestFirst() throws Exception {
		JSONArray list = post("get_military", matches(UID + 10), "{}").getJSONObject("data").getJSONArray("military_list");
		// Only _0 and _1 qualify, because _2 is ten days old and _3 has gid 5; newest first puts
		// _0 before _1, whose score is 1.
		assertEquals(2, list.length());
		assertEquals("rec_" + (UID + 10) + "_0", list.getJSONObject(0).getString("military_id"));
		assertEquals("1", list.getJSONObject(1).getString("score"));
		assertFalse(list.getJSONObject(0).has("rec_1"));
	}

	@Test
	void getMilitaryByRoomId() throws Exception {
		String key = "rec_" + (UID + 11) + "_1";
		JSONArray list = post("get_militaryByRoomId", matches(UID + 11), "{\"roomId\":\"" + key + "\"}").getJSONObject("data").getJSONArray("military_list");
		assertEquals(key, list.getJSONObject(0).getString("military_id"));
	}

	@Test
	void getPlayBackAndMissingReplay() throws Exception {
		String key = "rec_" + (UID + 12) + "_0";
		String session = matches(UID + 12);
		assertEquals("replay 0", post("get_playBack", session, "{\"military_id\":\"" + key + "\",\"round\":\"1\"}").getJSONObject("data").getString("playback"));
		// This match has no rec_2 field, so round 2 answers 25.
		assertEquals(25, post("get_playBack", session, "{\"military_id\":\"" + key + "\",\"round\":\"2\"}").getInt("code"));
	}
}
