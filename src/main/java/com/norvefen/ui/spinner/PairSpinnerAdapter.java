/*
 * An ArrayAdapter of (label, value) pairs: the label (first) is what the spinner shows, and the
 * value (second) is what getSelectedValue hands back. The closed spinner and the open drop-down
 * can use different layouts; the one-argument constructor defaults to d_spinner_button and
 * d_spinner_item.
 */
package com.norvefen.ui.spinner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.util.ConversionUtils;

public class PairSpinnerAdapter<T> extends ArrayAdapter<Pair<String, T>> {

	private int buttonLayout;
	private int dropDownLayout;

	public PairSpinnerAdapter(Context context) {
		super(context, R.layout.d_spinner_item);
		this.buttonLayout = R.layout.d_spinner_button;
		this.dropDownLayout = R.layout.d_spinner_item;
	}

	public PairSpinnerAdapter(Context context, @LayoutRes int buttonLayout, @LayoutRes int dropDownLayout) {
		super(context, dropDownLayout);
		this.buttonLayout = buttonLayout;
		this.dropDownLayout = dropDownLayout;
	}

	/**
	 * Returns null when the spinner is null, is bound to another adapter, or has no selection
	 * (position -1); otherwise it returns the pair's second element at the selected position.
	 */
	public T getSelectedValue(Spinner spinner) {
		if (spinner == null || spinner.getAdapter() != this)
			return null;
		int selected = spinner.getSelectedItemPosition();
		if (selected == -1)
			return null;
		return getItem(selected).second;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, dropDownLayout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, buttonLayout);
	}

	/**
	 * Unlike the other spinner adapters here, this one sets the text on the row's root view
	 * itself, so the layout's root must be a TextView; with any other root castOrNull gives null
	 * and the row stays blank.
	 */
	private View createView(int position, View convertView, ViewGroup parent, @LayoutRes int layoutId) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		TextView text = ConversionUtils.castOrNull(TextView.class, convertView);
		if (text != null)
			text.setText(getItem(position).first);
		return convertView;
	}
}
