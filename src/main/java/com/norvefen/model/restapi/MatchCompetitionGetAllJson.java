/*
 * Describes the competition list call: a token-only request and a Response whose data array holds
 * Competitions with int id and season and string name, code and description.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class MatchCompetitionGetAllJson {

	public static final transient String API = "/api/match/competitions";

	public static class Request {
		public String access_token;
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new  ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			return p;
		}
	}

	public static class Competition {
    	public int id;
    	public int season;
    	public String name;
    	public String code;
    	public String description;
	}

	public static class Response extends RDefault {
		public Competition[] data;
	}
}
