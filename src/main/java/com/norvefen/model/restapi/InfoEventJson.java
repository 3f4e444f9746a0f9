/*
 * Describes a paged event listing. Request sends page and limit as strings; Response.data is a
 * Data wrapper whose own data array holds the events, each with a nested Owner, its Contact, and a
 * Category.
 */
package com.norvefen.model.restapi;

import android.util.Pair;

import java.util.ArrayList;

public class InfoEventJson {
	public static final transient String API = "/api/events";

	public static class Request {
		public String access_token;
		public String page;
		public String limit;

		/**
		 * page and limit are added even when null, as null-valued pairs.
		 */
		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("page", page));
			p.add(new Pair<String, String>("limit", limit));
			return p;
		}
	}

	public static class Response extends RDefault {
		public Data data;
	}

	public static class Data {
		/**
		 * The paging counts beside this array are strings, not numbers.
		 */
		public Item[] data;
		public String retrieveAll;
		public String total;
		public String records;
		public String index;
		public String size;
	}

	public static class Item {
		public String id;
		public String name;
		public String description;
		/**
		 * eventDate, timezoneId and timeOffset are kept as separate strings; nothing here combines
		 * or parses them.
		 */
		public String eventDate;
		public String location;
		public String direction;
		public String timezoneId;
		public String timeOffset;
		public String image;
		public Owner owner;
		public Category category;
		public String version;
		public String entryTime;
		/**
		 * Coordinates are strings and need parsing before any numeric use.
		 */
		public String latitude;
		public String longitude;
	}

	public static class Category {
		public String id;
		public String name;
		public String description;
		public String version;
		public String entryTime;
	}

	public static class Owner {
		public String id;
		public String name;
		public String description;
		public String website;
		public Contact contact;
		public String version;
		public String logo;
		public String entryTime;
	}

	public static class Contact {
		public String phone;
		public String email;
		public String province;
		public String country;
		public String region;
		public String address;
		public String city;
		public String zipCode;
		public String person;
	}
}
