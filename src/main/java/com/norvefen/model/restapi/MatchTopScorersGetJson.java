/*
 * Has the same shape as the standings call, but for players. A Request with filter, paging and
 * sort fields is turned into seven ordered pairs by createParams. The Response is an array of Data
 * rows with per-player goal and assist counts. Only two sort keys exist here, goal and assist.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class MatchTopScorersGetJson
{
    public static final transient String API = "/api/match/topscores";

    public static final transient String SORT_OP_ASC = "asc";
    public static final transient String SORT_OP_DESC = "desc";

    public static final transient String SORT_BY_GOAL = "goal";
    public static final transient String SORT_BY_ASSIST = "assist";

    public static class Data
    {
        public int id;
        public String name;
        public String nationality;
        public String photoUrl;
        public int goal;
        public int assist;
        /**
         * The nested team and competition objects share their types with the schedule and
         * competition replies.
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
        public String sort_by;//:  "goal" , "assist"
        public String sort_op;//: "asc" ; "desc"

        /**
         * Each of the seven fields is added even when null, which keeps the pair order fixed. Page
         * and rows are passed as strings, so any number formatting happens before they are set.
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
