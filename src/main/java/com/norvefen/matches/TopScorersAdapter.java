/*
 * Turns TopScorersRow items into list rows of two layouts: a header with left and right titles,
 * and a player row with photo, name, optional club and a count. getView picks the layout from the
 * row's type, inflates one only when no recycled view is passed in, then binds it. Player rows
 * keep their child views in a ViewHolder stored as the view's tag. Because each RowType is its own
 * view type, a recycled view always comes from a row of the same type.
 */
package com.norvefen.matches;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.matches.TopScorersRow.RowType;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.util.Locale;

public class TopScorersAdapter extends ArrayAdapter<TopScorersRow> {
	/**
	 * Holds the four child views of a player row so bindItem need not search the layout on every
	 * bind; createItemView builds one per inflated row and keeps it as the row's tag.
	 */
	public static class ViewHolder {
		public ImageView photo;
		public TextView nameView;
		public TextView clubView;
		public TextView valueView;
		
		public static final ViewHolder create(View layout) {
			ViewHolder holder = new ViewHolder();
			
			holder.photo = ConversionUtils.castOrThrow(ImageView.class, 
					layout.findViewById(R.id.imgPlayer));
			holder.nameView = ConversionUtils.castOrThrow(TextView.class,
					layout.findViewById(R.id.txtPlayerName));
			holder.clubView = ConversionUtils.castOrThrow(TextView.class,
					layout.findViewById(R.id.txtClubName));
			holder.valueView = ConversionUtils.castOrThrow(TextView.class,
					layout.findViewById(R.id.txtGoalAssist));
			
			return holder;
		}
	}
	
	public TopScorersAdapter(Context context) {
		super(context, 0);
	}
	
	private View createHeaderView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.d_match_top_scorers_header, parent, false);
	}
	
	private void bindHeader(View layout, TopScorersRow item) {
		ViewUtils.setText(layout, R.id.txtTopScorersTitleLeft, item.title);
		ViewUtils.setText(layout, R.id.txtTopScorersTitleRight, item.subtitle);
	}
	
	/**
	 * Shows the round placeholder first, so a recycled row never keeps the previous player's photo
	 * while the new one loads or when this player has none. The relative url is joined to the
	 * server base url, and nothing is loaded when either part is empty.
	 */
	private void loadAvatar(ImageView imageView, String url) {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.bg_profile_placeholder_round);
			
			if (!TextUtils.isEmpty(url)) {
				String baseUrl = ServerConfig.getBaseUrlWithPort(getContext());
				if (!TextUtils.isEmpty(baseUrl)) {
					final String fullUrl = UrlUtils.joinPath(baseUrl, url);
					
					ImageUtils.loadImageUrlIntoViewIdCompat(getContext(), fullUrl, imageView,
							R.drawable.bg_profile_placeholder_round);
				}
			}
		}
	}
	
	private View createItemView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View layout = inflater.inflate(R.layout.d_match_top_scorers_item, parent, false);
		layout.setTag(ViewHolder.create(layout));
		return layout;
	}
	
	/**
	 * Only player rows reach here, since header rows carry no data.
	 */
	private void bindItem(View layout, TopScorersRow item) {
		ViewHolder holder = ConversionUtils.castOrNull(ViewHolder.class, layout.getTag());
		if (holder != null) {
			loadAvatar(holder.photo, item.data.photoUrl);
			
			String playerName = String.valueOf(item.data.name);
			if (playerName != null) {
				holder.nameView.setText(playerName.toUpperCase(Locale.ENGLISH));
			} else {
				holder.nameView.setText("");
			}
			
			// Assist rows show the assist count; league and team scorer rows both show goals.
			if (item.type == RowType.AssistItem) {
				holder.valueView.setText(String.valueOf(item.data.assist));
			} else {
				holder.valueView.setText(String.valueOf(item.data.goal));
			}
			
			// The club line shows only for league rows that have a team; every other case hides it
			// and clears its text so a reused row shows no stale club.
			if (item.type == RowType.LeagueItem && item.data.team != null) {
				holder.clubView.setVisibility(View.VISIBLE);
				
				String clubName = String.valueOf(item.data.team.name);
				if (clubName != null) {
					holder.clubView.setText(clubName.toUpperCase(Locale.ENGLISH));
				} else {
					holder.clubView.setText("");
				}
			} else {
				holder.clubView.setVisibility(View.GONE);
				holder.clubView.setText("");
			}
		}
	}
	
	/**
	 * Uses the enum ordinal as the view type: Header gives 0 and AssistItem 3, inside the range
	 * set by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		TopScorersRow item = getItem(position);
		return item.type.ordinal();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopScorersRow item = getItem(position);
		RowType rowType = item.type;
		
		if (convertView == null) {
			switch (rowType) {
			case Header:
				convertView = createHeaderView(parent);
				break;
			case AssistItem:
			case LeagueItem:
			case ScorerItem:
				convertView = createItemView(parent);
				break;
			}
		}
		
		if (convertView != null) {
			switch (rowType) {
			case Header:
				bindHeader(convertView, item);
				break;
			case AssistItem:
			case LeagueItem:
			case ScorerItem:
				bindItem(convertView, item);
				break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Four row types give four view types, matching the ordinals 0 to 3 returned by
	 * getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return RowType.VALUES.length;
	}
}
