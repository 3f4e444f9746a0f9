/*
 * Shows drop-down items in a spinner by putting each item's title into the text1 view of a layout.
 * The closed spinner uses the button layout and the open list uses the item layout. Both go
 * through one helper that reuses a recycled view when the spinner supplies one.
 */
package com.norvefen.formgen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGDropDownJson;

public class DropDownAdapter extends ArrayAdapter<FGDropDownJson.Item> {

	public DropDownAdapter(Context context) {
		super(context, R.layout.d_spinner_item);
	}

	private View inflateView(int position, View convertView, ViewGroup parent, int resId) {
		View view = convertView;
		if (view == null) {
			view= LayoutInflater.from(getContext()).inflate(resId, parent, false);
		}
		// Both layouts must contain a TextView with the id text1, or this lookup or the setText
		// below fails.
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		text1.setText(getItem(position).title);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.d_spinner_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, R.layout.d_spinner_button);
	}
}
