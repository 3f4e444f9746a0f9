/*
 * Shows a leaderboard fetched from the server in a list. onCreate inflates the layout and builds
 * the adapter over the shared items list. It then creates the POST client, wires the back button
 * and posts a request carrying the stored access token. fetchCallback turns each returned entry
 * into a LeaderBoardItem and asks the adapter to redraw. initViews must run before the fetch
 * starts, because showItems relies on the adapter it creates.
 */
package com.norvefen.leaderboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LeaderBoardJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.ui.listitem.ListItem;
import com.norvefen.ui.listitem.ListItemAdapter;

import java.util.ArrayList;

public class LeaderBoardActivity extends Activity {

	private PostRequest<LeaderBoardJson.Response, Void> client;
	private ListView listView;
	private ImageView backButton;

	/**
	 * Backing list handed to the adapter in initViews; showItems appends to it and never clears
	 * it.
	 */
	private ArrayList<ListItem> items = new ArrayList<>();

	private ListItemAdapter adapter;

	static {
		// Runs once when the class loads, so LeaderBoardItem is registered with ListItem before
		// any item of that type is built.
		ListItem.registerType(LeaderBoardItem.class);
	}

	private void initClient() {
		client = new PostRequest<>(this, LeaderBoardJson.Response.class);
	}

	private DetailedCallback<LeaderBoardJson.Response, Void> fetchCallback = new DetailedCallback<LeaderBoardJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus result, LeaderBoardJson.Response response, Void extra, String message) {
			// A failed request, a missing body or any status other than "OK" is ignored, and the
			// list stays as it was.
			if (result == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				showItems(response.data);
			}
		}
	};

	private void showItems(LeaderBoardJson.Item[] itemArray) {
		for (LeaderBoardJson.Item item : itemArray) {
			LeaderBoardItem leaderBoardItem = new LeaderBoardItem(item);
			this.items.add(leaderBoardItem);
		}

		// Appending to the list alone does not refresh the ListView; this asks the adapter built
		// in initViews to redraw.
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listLeaderBoard);
		backButton = (ImageView) findViewById(R.id.buttonBack);

		adapter = new ListItemAdapter(this, 0, items);
		listView.setAdapter(adapter);
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void fetchLeaderBoard() {
		LeaderBoardJson.Request request = new LeaderBoardJson.Request();
		request.access_token = LoginJson.Response.getAccessToken(this);

		String path = "/api/leaderboard";
		ArrayList<Pair<String, String>> params = request.createParams();
		// The null is the Void extra that is passed back to fetchCallback.
		client.post(path, params, null, fetchCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.d_leader_board_activity_view);

		initViews();
		initClient();

		setupBackButton();
		
		fetchLeaderBoard();
	}
}
