/*
 * Holds one JSON check-in body that PendingCheckInQueue posts and keeps queued until the server
 * accepts it.
 */
package com.dranerel.ericssongeotagging.connection;

import org.json.JSONObject;

public class PendingCheckIn {
	private JSONObject __json;
	
	public PendingCheckIn() { }
	
	public JSONObject getJson() {
		return __json;
	}

	public void setJson(JSONObject __json) {
		this.__json = __json;
	}
}
