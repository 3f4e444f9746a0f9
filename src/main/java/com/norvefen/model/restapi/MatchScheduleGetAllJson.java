/*
 * Describes the match schedule call: a token-only request and a Response whose data array holds
 * matches with ids, scores, a date string and both teams embedded.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class MatchScheduleGetAllJson {

	public static final transient String API = "/api/schedules";

	public static class Request {
		public String access_token;
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Team {
    	public int id;
    	public String name;
    	public String description;
    	public String logo;
	}
	
	/**
	 * Each match carries team_a_id and team_b_id as well as full Team objects; nothing here keeps
	 * the ids and objects in step, and match_date stays an unparsed string.
	 */
	public static class Data {
		public int id;
    	public String created_by;
    	public int team_a_id;
    	public int team_b_id;
    	public String match_date;
    	public int score_team_a;
    	public int score_team_b;
    	public int app_id;
    	public String description;
    	public Team team_a;
    	public Team team_b;
	}

	public static class Response extends RDefault {
		public Data[] data;
	}
}
