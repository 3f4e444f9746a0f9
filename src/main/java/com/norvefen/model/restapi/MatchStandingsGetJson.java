/*
 * Describes the standings request and reply for the match API. A Request holds filter, paging and
 * sort fields as strings, and createParams flattens them into ordered name/value pairs. The
 * Response carries an array of per-team Data rows. The SORT_ constants are the values accepted by
 * sort_by and sort_op, matching the lists in those fields' comments.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class MatchStandingsGetJson
{
	public static final transient String API = "/api/match/standings";

	public static final transient String SORT_OP_ASC = "asc";
	public static final transient String SORT_OP_DESC = "desc";

	public static final transient String SORT_BY_PLAY = "play";
	public static final transient String SORT_BY_WIN = "win";
	public static final transient String SORT_BY_DRAW = "draw";
	public static final transient String SORT_BY_LOST = "lost";
	public static final transient String SORT_BY_WIN_GOAL = "win_goal";
	public static final transient String SORT_BY_LOST_GOAL = "lost_goal";
	public static final transient String SORT_BY_DIFF_GOAL = "diff_goal";
	/**
	 * The constant is named POINTS but its value is the singular "point", which is also the
	 * spelling of the Data field.
	 */
	public static final transient String SORT_BY_POINTS = "point";
	public static final transient String SORT_BY_LAST_UPDATE = "last_update";

	public static class Data
	{
		public int id;
		public int play;
		public int win;
		public int point;
		public int draw;
		public int lost;
		public int win_goal;
		public int lost_goal;
		public int diff_goal;
		/**
		 * Team and competition reuse the nested types from the schedule and competition replies
		 * instead of defining their own.
		 */
		public MatchScheduleGetAllJson.Team team;
		public MatchCompetitionGetAllJson.Competition competition;
	}

	public static class Request
	{
		public String access_token;
		public String competition_code;
		public String team;
		public String page;
		public String rows;
		public String sort_by;//: "play" , "win" , "draw" , "lost" , "win_goal" , "lost_goal" , "diff_goal" , "point" , "last_update"
		public String sort_op;//: "asc" , "desc"

		/**
		 * Adds all seven fields in a fixed order whether they are set or not. An unset field still
		 * yields a pair with a null value, so the list always has seven entries.
		 */
		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("competition_code", competition_code));
			nvp.add(new Pair<String, String>("team", team));
			nvp.add(new Pair<String, String>("page", page));
			nvp.add(new Pair<String, String>("rows", rows));
			nvp.add(new Pair<String, String>("sort_by", sort_by));
			nvp.add(new Pair<String, String>("sort_op", sort_op));

			return nvp;
		}
	}

	public static class Response extends RDefault
	{
		public Data[] data;
	}
}
