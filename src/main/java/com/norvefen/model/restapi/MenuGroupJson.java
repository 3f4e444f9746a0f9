/*
 * Requests a menu group by id. The reply nests a named, titled Data holding Group sections, and
 * each Group has its own array of MGDef menu entries.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import com.norvefen.model.menugen.MGDef;

import java.util.ArrayList;

public class MenuGroupJson
{
	public static final transient String API = "/api/menu_group";
	public static class Request
	{
		public String access_token;
		public String menugroup_id;

		/**
		 * Adds two pairs, access_token then menugroup_id, even if either is null.
		 */
		public ArrayList<Pair<String, String>> createParams()
		{
			ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
			nvp.add(new Pair<String, String>("access_token", access_token));
			nvp.add(new Pair<String, String>("menugroup_id", menugroup_id));

			return nvp;
		}
	}
	public static class Data
	{
		public String name;
		public String title;
		public Group[] groups;
	}
	public static class Group
	{
		public String title;
		public String name;
		public MGDef[] items;
	}
	public static class Response extends RDefault
	{
		public Data data;
	}
}
