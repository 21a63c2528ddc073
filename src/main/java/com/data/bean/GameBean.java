package com.data.bean;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameBean {

	public int id;

	public int maxPlayers;

	/** pay<opt>_<players> to the diamonds a room costs. */
	public Map<String, Integer> pay = new HashMap<String, Integer>();

	/** option to the rounds it plays. */
	public Map<Integer, Integer> opt = new HashMap<Integer, Integer>();

	public Set<String> svr_list = new HashSet<String>();

	public ITObject getTObject() {
		ITObject obj = TObject.newInstance();
		obj.putInt("game_id", id);
		return obj;
	}
}
