/*
 * Fills a spinner with security questions: first from a locally saved list, then from a POST to
 * "/api/security_questions" carrying the app code and an optional phone number. A successful
 * response's data array replaces the adapter contents and is saved locally for the next load. A
 * failure or null response shows an error dialog on the spinner's root view and leaves the current
 * list. Construct it first, which binds the adapter, then call loadQuestions or
 * loadQuestionsForPhone; cancel stops a pending request.
 */
package com.norvefen.ui.spinner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.util.DialogHelper;
import com.norvefen.model.restapi.SecurityQuestionJson;

public class SecurityQuestionSpinner {

	private Context context;
	private Spinner spinner;
	private PostRequest<SecurityQuestionJson.Response, Void> client;
	private SecurityQuestionAdapter adapter;

	/**
	 * Error handling fires on a non-success status or a null response; a successful response with
	 * null data reaches updateQuestions, which ignores it.
	 */
	private DetailedCallback<SecurityQuestionJson.Response, Void> callback = new DetailedCallback<SecurityQuestionJson
			.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, SecurityQuestionJson.Response item, Void payload, String
				message) {
			if (status != ResultStatus.Success || item == null)
				DialogHelper.showError(context, spinner.getRootView(), "Gagal mengambil pertanyaan pengamanan. " + message);
			else
				updateQuestions(item.data);
		}
	};

	/**
	 * A null array leaves the list untouched and nothing is saved; a non-null one, even an empty
	 * one, replaces the list and the saved copy.
	 */
	private void updateQuestions(SecurityQuestionJson.Data[] data) {
		if (data != null) {
			this.adapter.clear();
			this.adapter.addAll(data);

			SecurityQuestionJson.saveLocal(this.context, data);
		}
	}

	/**
	 * The caller passes the Spinner directly and both layouts; the drop-down layout is also given
	 * to ArrayAdapter as its default resource.
	 */
	public SecurityQuestionSpinner(@NonNull Context context, @NonNull Spinner spinner, @LayoutRes int viewLayout,
								   @LayoutRes int dropDownLayout) {
		this.context = context;
		this.spinner = spinner;
		this.client = new PostRequest<>(this.context, SecurityQuestionJson.Response.class);
		this.adapter = new SecurityQuestionAdapter(context, viewLayout, dropDownLayout);
		this.spinner.setAdapter(adapter);
	}

	public void loadQuestions() {
		loadQuestionsForPhone(null);
	}

	/**
	 * The cached list is read with the context only, not with the phone, so questions saved after
	 * a request for one number are shown first for any number until the new response arrives.
	 */
	public void loadQuestionsForPhone(String phoneNumber) {
		SecurityQuestionJson.Data[] cached = SecurityQuestionJson.getLocal(this.context);
		if (cached != null) {
			this.adapter.clear();
			this.adapter.addAll(cached);
		}
		// phone stays null when this is called through loadQuestions.
		SecurityQuestionJson.Request r = new SecurityQuestionJson.Request();
		r.app_code = ServerConfig.getAppCode(this.context);
		r.phone = phoneNumber;

		this.client.post("/api/security_questions", r.createParams(), null, this.callback);
	}

	public void cancel() {
		this.client.cancel();
	}

	private static class SecurityQuestionAdapter extends ArrayAdapter<SecurityQuestionJson.Data> {

		@LayoutRes private int viewLayout;
		@LayoutRes private int dropDownLayout;

		SecurityQuestionAdapter(@NonNull Context context, @LayoutRes int viewLayout, @LayoutRes int dropDownLayout) {
			super(context, dropDownLayout);
			this.viewLayout = viewLayout;
			this.dropDownLayout = dropDownLayout;
		}

		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, this.dropDownLayout);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			return createView(position, convertView, parent, this.viewLayout);
		}

		/**
		 * Both layouts must contain a TextView with id android.R.id.text1; the question's text
		 * goes there.
		 */
		private View createView(int position, @Nullable View convertView, @NonNull ViewGroup parent, int layoutId) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			SecurityQuestionJson.Data question = getItem(position);
			if (question != null)
				title.setText(question.question);
			return convertView;
		}
	}
}
