/*
 * Wraps one leaderboard entry as a list row. getLayoutId names the row layout, and createHolder
 * looks up the row's views once into a ViewHolder. bindHolder then fills the points and position
 * texts from the wrapped entry.
 */
package com.norvefen.leaderboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.restapi.LeaderBoardJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.roboto.TextViewRL;

import java.text.NumberFormat;

public class LeaderBoardItem extends ListItem {

	@Override
	protected int getLayoutId() {
		return R.layout.d_item_leader_board_view;
	}

	private LeaderBoardJson.Item item;

	public LeaderBoardItem(LeaderBoardJson.Item item) {
		this.item = item;
	}
	
	private static class ViewHolder {
		ImageView imageNumber;
		ImageView imageProfile;
		TextViewRL textName;
		TextViewRL textPoints;
		TextView textPosition;
	}

	@Override
	protected Object createHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.imageNumber = (ImageView) view.findViewById(R.id.imageNumber);
		holder.imageProfile = (ImageView) view.findViewById(R.id.imageProfile);
		holder.textName = (TextViewRL) view.findViewById(R.id.textName);
		holder.textPoints = (TextViewRL) view.findViewById(R.id.textPoint);
		holder.textPosition = (TextView) view.findViewById(R.id.textPosition);

		return holder;
	}

	@Override
	protected void bindHolder(Object holderObject) {
		ViewHolder holder = ViewHolder.class.cast(holderObject);

		// Formats with the default locale's digit grouping; for example, 12345 becomes "12,345" in
		// an English locale, giving "12,345 poin".
		String point = NumberFormat.getIntegerInstance().format(item.point);
		holder.textPoints.setText(point + " poin");

		// Appending an empty string produces a String, so setText receives text whatever the type
		// of position is.
		holder.textPosition.setText(item.position + "");
	}
}
