/*
 * Describes the leaderboard call: a token-only request and a Response whose data array holds Items
 * with int id, user id, period, point and position, and a string created_date.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class LeaderBoardJson {

	public static final transient String API = "/api/leaderboard";

	public static class Request {
		public String access_token;
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Item {
		public int id;
    	public int app_user_id;
    	public int periode;
    	public String created_date;
    	public int point;
    	public int position;
	}

	public static class Response extends RDefault {
		public Item[] data;
	}
}
