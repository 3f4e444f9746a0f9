/*
 * Fills a bank spinner from a locally saved bank list and then refreshes it with a POST to
 * "/bank/list". On success the callback replaces the adapter contents and saves the new list, so
 * the next loadItems can show it before the network answers. On failure, or on a null result, an
 * error dialog is shown over the given view and the items already listed stay. The constructor
 * binds the adapter; loadItems starts a request; cancel stops a pending one.
 */
package com.norvefen.ui.spinner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.util.DialogHelper;
import com.norvefen.model.restapi.BankListJson;

public class BankSpinner {

	private Context context;
	private View view;
	private PostRequest<BankListJson.Item[], Void> client;
	private BankItemAdapter adapter;

	/**
	 * Runs when the request ends; the items are only replaced on success with a non-null array.
	 */
	private DetailedCallback<BankListJson.Item[], Void> callback = new DetailedCallback<BankListJson.Item[],
			Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, BankListJson.Item[] item, Void payload, String message) {
			if (status != ResultStatus.Success || item == null)
				DialogHelper.showError(context, view, "Gagal mengambil daftar bank. " + message);
			else
				updateItems(item);
		}
	};

	/**
	 * Clearing first makes the response replace the list rather than append to cached entries;
	 * saving it is what loadItems reads back next time.
	 */
	private void updateItems(BankListJson.Item[] items) {
		adapter.clear();
		adapter.addAll(items);
		BankListJson.saveLocal(context, items);
	}

	/**
	 * spinnerId must name a Spinner inside view; if none is found, findViewById returns null and
	 * setAdapter then throws.
	 */
	public BankSpinner(Context context, View view, int spinnerId) {
		this.context = context;
		this.view = view;
		this.client = new PostRequest<>(this.context, BankListJson.Item[].class);

		Spinner spinner = (Spinner) view.findViewById(spinnerId);
		this.adapter = new BankItemAdapter(context, R.layout.d_spinner_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Cached items are shown at once when present, but the request is still sent every time, with
	 * null params, so the list is refreshed either way.
	 */
	public void loadItems() {
		BankListJson.Item[] cached = BankListJson.getLocal(context);
		if (cached != null) {
			this.adapter.clear();
			this.adapter.addAll(cached);
		}
		this.client.post("/bank/list", null, null, callback);
	}

	public void cancel() {
		client.cancel();
	}

	/**
	 * The closed spinner uses d_spinner_button and the open list uses d_spinner_item; both layouts
	 * need a TextView with id android.R.id.text1.
	 */
	private static class BankItemAdapter extends ArrayAdapter<BankListJson.Item> {
		BankItemAdapter(Context context, int dropDownLayout) {
			super(context, dropDownLayout);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.d_spinner_button);
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.d_spinner_item);
		}

		/**
		 * A recycled convertView is reused as is, so a null item leaves whatever text it already
		 * held.
		 */
		private View createView(int position, View convertView, ViewGroup parent, @LayoutRes int layoutId) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			BankListJson.Item item = getItem(position);
			if (item != null)
				title.setText(item.title);
			return convertView;
		}
	}
}
