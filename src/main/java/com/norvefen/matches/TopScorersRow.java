/*
 * Holds one entry of the top scorers list: either a header with left and right titles and null
 * data, or one of three kinds of player row carrying its data and null titles.
 */
package com.norvefen.matches;

import com.norvefen.model.restapi.MatchTopScorersGetJson.Data;

public class TopScorersRow {
	public enum RowType {
		Header, LeagueItem, ScorerItem, AssistItem;
		
		/**
		 * The adapter uses this array's length as its view type count and each ordinal as a view
		 * type, so a new constant adds a view type.
		 */
		public static final RowType[] VALUES = values();
	}
	
	public final RowType type;
	public final String title;
	public final String subtitle;
	public final Data data;
	
	public TopScorersRow(RowType type, String title, String subtitle,
			Data data) {
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.data = data;
	}
	
	public static TopScorersRow leagueRow(Data data) {
		return new TopScorersRow(RowType.LeagueItem, null, null, data);
	}
	
	public static TopScorersRow header(String left, String right) {
		return new TopScorersRow(RowType.Header, left, right, null);
	}
	
	public static TopScorersRow scorerRow(Data data) {
		return new TopScorersRow(RowType.ScorerItem, null, null, data);
	}
	
	public static TopScorersRow assistRow(Data data) {
		return new TopScorersRow(RowType.AssistItem, null, null, data);
	}
}
