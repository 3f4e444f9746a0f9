/*
 * Shows three ranked lists for the competition picked in a spinner: league top scorers, the app's
 * own team's scorers, and that team's assists. Loading first fetches competitions into the
 * spinner, then sends three requests one after another on a shared request object, each started by
 * the previous one's success callback. The list is rebuilt only once all three arrays are filled.
 * Picking a competition, pulling to refresh or scrolling to the end restarts the chain; hiding the
 * fragment or destroying its view cancels both request objects.
 */
package com.norvefen.matches;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MatchCompetitionGetAllJson;
import com.norvefen.model.restapi.MatchTopScorersGetJson;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.spinner.PairSpinnerAdapter;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;

import java.util.Locale;

public class TopScorersFragment extends LazyFragment {
	
	private PostRequest<MatchCompetitionGetAllJson.Response, Void> competitionsCall;
	private PostRequest<MatchTopScorersGetJson.Response, Void> topScorersCall;
	private SwipeRefresh refreshLayout;
	private Spinner competitionSpinner;
	private PairSpinnerAdapter<String> competitionAdapter;
	private TopScorersAdapter adapter;
	
	private boolean loadingMore;
	
	/**
	 * Results of the three requests; loadData clears all of them before a new chain so updateList
	 * never mixes results from two loads.
	 */
	private MatchTopScorersGetJson.Data[] leagueScorers;
	private MatchTopScorersGetJson.Data[] teamScorers;
	private MatchTopScorersGetJson.Data[] teamAssists;
	
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			loadData(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * When scrolling stops with the last row visible, the whole chain is run again for the current
	 * competition.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() >= (view.getCount() - 1)) {
					// WAY at the Bottom of the list
					loadingMore = true;
					loadData(false);
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private DetailedCallback<MatchCompetitionGetAllJson.Response, Void> competitionCallback = 
			new DetailedCallback<MatchCompetitionGetAllJson.Response, Void>() {
		
		@Override
		public void onResult(@NonNull ResultStatus status, MatchCompetitionGetAllJson.Response data,
				Void session, String exception) {
			// On success the spinner is refilled, which in turn starts the scorer requests; on
			// failure the error is shown and nothing else is loaded.
			if (status == ResultStatus.Success && data != null && data.data != null) {
				populateCompetitions(data.data);
			} else {
				DialogHelper.showError(getContext(), getView(), exception);
			}
		}
	};
	
	private DetailedCallback<MatchTopScorersGetJson.Response, Void> leagueScorersCallback = 
			new DetailedCallback<MatchTopScorersGetJson.Response, Void>() {
		
		@Override
		public void onResult(@NonNull ResultStatus status, MatchTopScorersGetJson.Response data,
				Void session, String exception) {
			// A failure here ends the chain before the later requests, so the refresh indicator is
			// stopped here; the next request is only sent once this result is stored.
			if (status == ResultStatus.Success && data != null && data.data != null) {
				leagueScorers = data.data;
				requestTeamScorers();
			} else {
				DialogHelper.showError(getContext(), getView(), exception);
				if (refreshLayout != null) refreshLayout.setRefreshing(false);
			}
		}
	};
	
	private DetailedCallback<MatchTopScorersGetJson.Response, Void> teamScorersCallback = 
			new DetailedCallback<MatchTopScorersGetJson.Response, Void>() {
		
		@Override
		public void onResult(@NonNull ResultStatus status, MatchTopScorersGetJson.Response data,
				Void session, String exception) {
			// Same rule as the league step: store and go on to assists, or show the error and stop
			// the indicator.
			if (status == ResultStatus.Success && data != null && data.data != null) {
				teamScorers = data.data;
				requestTeamAssists();
			} else {
				DialogHelper.showError(getContext(), getView(), exception);
				if (refreshLayout != null) refreshLayout.setRefreshing(false);
			}
		}
	};
	
	private DetailedCallback<MatchTopScorersGetJson.Response, Void> teamAssistsCallback = 
			new DetailedCallback<MatchTopScorersGetJson.Response, Void>() {
		
		@Override
		public void onResult(@NonNull ResultStatus status, MatchTopScorersGetJson.Response data,
				Void session, String exception) {
			// Last step of the chain, so the indicator is stopped on both success and failure.
			if (status == ResultStatus.Success && data != null && data.data != null) {
				teamAssists = data.data;
				updateList();
			} else {
				DialogHelper.showError(getContext(), getView(), exception);
			}
			if (refreshLayout != null) refreshLayout.setRefreshing(false);
		}
	};
	
	private void setupCompetitionSpinner(View layout) {
		competitionSpinner = ConversionUtils.castOrNull(Spinner.class, layout.findViewById(R.id.ddlCompetition));
		competitionAdapter = new PairSpinnerAdapter<String>(getContext(),
				R.layout.d_varela_ddl_btn_down, R.layout.d_varela_ddl_item);
		if (competitionSpinner != null) {
			competitionSpinner.setAdapter(competitionAdapter);
			competitionSpinner.setOnItemSelectedListener(itemSelectedListener);
		}
	}
	
	/**
	 * Does nothing until competitions are loaded and one is selected, since every scorer request
	 * needs its code. A pull-to-refresh passes true because the swipe gesture already shows the
	 * indicator; other callers turn it on here.
	 */
	private void loadData(boolean isRefresh) {
		if (competitionAdapter != null 
				&& !competitionAdapter.isEmpty() 
				&& competitionSpinner != null
				&& competitionSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			if (!isRefresh && refreshLayout != null) refreshLayout.setRefreshing(true);
			
			leagueScorers = null;
			teamScorers = null;
			teamAssists = null;
			
			requestLeagueScorers();
		}
	}
	
	/**
	 * Refills the spinner with name and code pairs in the order received, then loads scorers for
	 * the selection.
	 */
	private void populateCompetitions(MatchCompetitionGetAllJson.Competition[] competitions) {
		if (competitionAdapter != null) {
			competitionAdapter.clear();
			for (MatchCompetitionGetAllJson.Competition competition : competitions) {
				competitionAdapter.add(new Pair<String,String>(competition.name, competition.code));
			}
			loadData(false);
		}
	}
	
	private void setupList(View layout) {
		ListView listView = ConversionUtils.castOrNull(ListView.class, 
				layout.findViewById(R.id.listTopScorers));
		if (listView != null) {
			adapter = new TopScorersAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnScrollListener(scrollListener);
		}
	}
	
	/**
	 * Used both when the fragment is hidden and when its view is destroyed.
	 */
	private void cancelRequests() {
		topScorersCall.cancel();
		competitionsCall.cancel();
		
		if (refreshLayout != null) refreshLayout.setRefreshing(false);
	}
	
	private void setupRefresh() {
		if (refreshLayout != null) {
			refreshLayout.setColorSchemeColors(
					Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// With no competitions loaded yet, a refresh retries the competition request
					// instead; the indicator is stopped here and turned on again by loadData once
					// populateCompetitions runs on the new list.
					if (competitionAdapter == null || competitionAdapter.isEmpty()) {
						refreshLayout.setRefreshing(false);
						requestCompetitions();
						return;
					}
					loadData(true);
				}
			});
		}
	}
	
	private void requestCompetitions() {
		MatchCompetitionGetAllJson.Request req = new MatchCompetitionGetAllJson.Request();
		req.access_token = LoginJson.Response.getAccessToken(getActivity());
		
		competitionsCall.post2("/api/match/competitions", req.createParams(), null, competitionCallback);
	}
	
	/**
	 * Asks for 20 players of the whole competition sorted by goals descending, leaving team and
	 * page unset.
	 */
	private void requestLeagueScorers() {
		MatchTopScorersGetJson.Request req = new MatchTopScorersGetJson.Request();
		req.access_token = LoginJson.Response.getAccessToken(getActivity());
		req.competition_code = competitionAdapter.getSelectedValue(competitionSpinner);
		
		req.team = null;
		req.page = null;
		req.rows = String.valueOf(20);
		req.sort_by = "goal";
		req.sort_op = "desc";
		
		topScorersCall.post2("/api/match/topscores", req.createParams(), null, leagueScorersCallback);
	}
	
	private void requestTeamScorers() {
		MatchTopScorersGetJson.Request req = new MatchTopScorersGetJson.Request();
		req.access_token = LoginJson.Response.getAccessToken(getActivity());
		req.competition_code = competitionAdapter.getSelectedValue(competitionSpinner);
		// The team filter is the app's own reference name, lower-cased with the English locale so
		// the result does not depend on the device language.
		String refName = getString(R.string.app_refname);
		req.team = refName.toLowerCase(Locale.ENGLISH);
		
		req.page = null;
		req.rows = String.valueOf(20);
		req.sort_by = "goal";
		req.sort_op = "desc";
		
		topScorersCall.post2("/api/match/topscores", req.createParams(), null, teamScorersCallback);
	}
	
	private void requestTeamAssists() {
		MatchTopScorersGetJson.Request req = new MatchTopScorersGetJson.Request();
		req.access_token = LoginJson.Response.getAccessToken(getActivity());
		req.competition_code = competitionAdapter.getSelectedValue(competitionSpinner);
		String refName = getString(R.string.app_refname);
		req.team = refName.toLowerCase(Locale.ENGLISH);
		
		req.page = null;
		req.rows = String.valueOf(20);
		// Same team and competition as the scorer request, but ranked by assists.
		req.sort_by = "assist";
		req.sort_op = "desc";
		
		topScorersCall.post2("/api/match/topscores", req.createParams(), null, teamAssistsCallback);
	}
	
	/**
	 * Reached from the assists callback; the null check stops it from running before all three
	 * results are in. It builds three sections, each a header followed by its rows: with 20
	 * entries per response the list holds 3 + 60 = 63 rows.
	 */
	private void updateList() {
		if (leagueScorers == null || teamScorers == null || teamAssists == null) {
			return;
		}
		
		adapter.clear();
		loadingMore = false;
		String refName = getString(R.string.app_refname);
		
		adapter.add(TopScorersRow.header("Top Skor Liga", "Goal"));
		for (MatchTopScorersGetJson.Data data : leagueScorers) {
			adapter.add(TopScorersRow.leagueRow(data));
		}
		
		adapter.add(TopScorersRow.header("Top Skor " + refName, "Goal"));
		for (MatchTopScorersGetJson.Data data : teamScorers) {
			adapter.add(TopScorersRow.scorerRow(data));
		}
		
		adapter.add(TopScorersRow.header("Top Assist " + refName, "Assist"));
		for (MatchTopScorersGetJson.Data data : teamAssists) {
			adapter.add(TopScorersRow.assistRow(data));
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void lazyLoad() {
		super.lazyLoad();
		// Starts the whole chain: competitions first, then scorers.
		requestCompetitions();
	}
	
	@Override
	public void onHidden() {
		cancelRequests();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The request objects are built before anything that can start a request, since every
		// request method posts through them.
		competitionsCall = new PostRequest<MatchCompetitionGetAllJson.Response, Void>(getActivity(),
				MatchCompetitionGetAllJson.Response.class);
		topScorersCall = new PostRequest<MatchTopScorersGetJson.Response, Void>(getActivity(),
				MatchTopScorersGetJson.Response.class);
		
		View layout = getView();
		if (layout != null) {
			setupCompetitionSpinner(layout);
			setupList(layout);
			
			refreshLayout = ConversionUtils.castOrNull(SwipeRefresh.class, 
					layout.findViewById(R.id.swipeRefreshProduct));
			setupRefresh();
			
			// On restore from saved state the load is started here directly.
			if (savedInstanceState != null) {
				lazyLoad();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.d_match_top_scorers_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelRequests();
	}
}
