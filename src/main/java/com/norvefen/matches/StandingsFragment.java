/*
 * Shows a competition picker above a standings list in a lazily loaded tab. lazyLoad posts a
 * request for the competition list; its callback fills the spinner with name and code pairs and
 * then requests standings for the selected competition, sorted by points descending. Selecting a
 * competition, pulling to refresh, or stopping a scroll with the last row in view all reload the
 * standings, and each successful answer replaces the list. Both requests are created in
 * onActivityCreated, and hiding the tab or destroying the view cancels both.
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
import com.norvefen.ui.spinner.PairSpinnerAdapter;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MatchCompetitionGetAllJson;
import com.norvefen.model.restapi.MatchStandingsGetJson;
import com.norvefen.ui.SwipeRefresh;

public class StandingsFragment extends LazyFragment {
  private SwipeRefresh swipeRefresh;
  private Spinner competitionSpinner;
  /**
   * Holds display name and code pairs; getSelectedValue supplies the competition_code sent with
   * the standings request.
   */
  private PairSpinnerAdapter<String> competitionAdapter;
  private boolean loadingMore;
  private StandingsAdapter adapter;

  /**
   * Set to null at the start of each standings load and filled only by a successful callback.
   */
  private MatchStandingsGetJson.Data[] standings;

  private PostRequest<MatchCompetitionGetAllJson.Response, Void> competitionRequest;
  private PostRequest<MatchStandingsGetJson.Response, Void> standingsRequest;

  private void initSpinner(View contentView) {
    competitionSpinner = ConversionUtils.castOrNull(Spinner.class, contentView.findViewById(R.id.ddlCompetition));
    competitionAdapter = new PairSpinnerAdapter<String>(
      getContext(), R.layout.d_varela_ddl_btn_down, R.layout.d_varela_ddl_item
    );

    if (competitionSpinner != null) {
      competitionSpinner.setAdapter(competitionAdapter);

      // Filling the adapter or first laying out the spinner can fire onItemSelected, which is one
      // more path into loadStandings; its guard makes early calls return quietly.
      competitionSpinner.setOnItemSelectedListener(competitionSelectListener);
    }
  }

  private AdapterView.OnItemSelectedListener competitionSelectListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      loadStandings(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
  };

  private void loadStandings(boolean hideRefreshbar){
    // No request is sent without a filled spinner and a selection; -1 is Spinner's
    // INVALID_POSITION.
    if(competitionAdapter == null || competitionAdapter.isEmpty()
      || competitionSpinner == null || competitionSpinner.getSelectedItemPosition() == -1) {
      return;
    }

    if(!hideRefreshbar && swipeRefresh != null) {
      swipeRefresh.setRefreshing(true);
    }

    standings = null;
    MatchStandingsGetJson.Request request = new MatchStandingsGetJson.Request();
    request.access_token = LoginJson.Response.getAccessToken(getActivity());

    request.competition_code = competitionAdapter.getSelectedValue(competitionSpinner);
    request.team = null;
    request.page = null;
    request.rows = null;
    // The sort is left to the server; StandingsAdapter numbers rows by position, so the ranks
    // depend on this order.
    request.sort_by = "point";
    request.sort_op = "desc";

    standingsRequest.post2(
      "/api/match/standings", request.createParams(), null, standingsCallback
    );
  }

  private void populateCompetitions(MatchCompetitionGetAllJson.Competition[] competitions){
    if(competitionAdapter != null){
      //reset
      competitionAdapter.clear();

      // The new array replaces all pairs. An empty array leaves the spinner empty, and the
      // loadStandings call below then returns at its guard.
      for(MatchCompetitionGetAllJson.Competition competition : competitions){
        competitionAdapter.add(new Pair<String, String>(competition.name, competition.code));
      }

      //load the first one
      loadStandings(false);
    }
  }

  /**
   * This callback never touches the refresh indicator; the swipe path that calls loadCompetitions
   * turns it off before posting.
   */
  private DetailedCallback<MatchCompetitionGetAllJson.Response, Void> competitionCallback = new DetailedCallback<MatchCompetitionGetAllJson.Response, Void>() {
    @Override
    public void onResult(@NonNull ResultStatus status, MatchCompetitionGetAllJson.Response response, Void aVoid, String message) {
      // Unlike the schedule callback, no status string is checked here; any Success with a
      // non-null data array counts.
      if(status == ResultStatus.Success && response != null && response.data != null){
        populateCompetitions(response.data);
      } else {
        DialogHelper.showError(getContext(), getView(), message);
      }
    }
  };

  private DetailedCallback<MatchStandingsGetJson.Response, Void> standingsCallback = new DetailedCallback<MatchStandingsGetJson.Response, Void>() {
    @Override
    public void onResult(@NonNull ResultStatus status, MatchStandingsGetJson.Response response, Void aVoid, String message) {
      // A successful empty array still clears the list, because showStandings runs with a non-null
      // array and adds nothing.
      if(status == ResultStatus.Success && response != null && response.data != null){
        standings = response.data;
        showStandings();

      } else {
        DialogHelper.showError(getContext(), getView(), message);
      }

      if(swipeRefresh != null) {
        swipeRefresh.setRefreshing(false);
      }
    }
  };

  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Reacts once scrolling stops with the last row visible. getCount includes the header, so
      // with one header and 10 teams the count is 11 and the check passes when the last visible
      // position is 10. It reloads the full standings, and a list short enough to fit the screen
      // reloads on every scroll stop.
      if (scrollState == SCROLL_STATE_IDLE) { //stop scrolling
        if (view.getLastVisiblePosition() >= view.getCount() - 1) {
          loadingMore = true;
          loadStandings(false);
        }
      }
    }
  };

  private void initList(View view) {
    ListView list = ConversionUtils.castOrNull(ListView.class, view.findViewById(R.id.listStandings));
    if (list != null) {
      // Inflated with a null parent, so the header root's layout params from XML are not applied.
      View headerView = LayoutInflater.from(getContext()).inflate(R.layout.d_match_standings_header, null);
      if(headerView != null) {
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(headerView);
      }

      adapter = new StandingsAdapter(getActivity());
      list.setAdapter(adapter);

      //register on scroll
      list.setOnScrollListener(scrollListener);
    }
  }

  /**
   * Cancels both requests. Runs when the view is destroyed and when the tab is hidden.
   */
  private void cancelLoading(){
    // Requires onActivityCreated to have created both requests.
    standingsRequest.cancel();
    competitionRequest.cancel();

    if(swipeRefresh != null) {
      swipeRefresh.setRefreshing(false);
    }
  }

  private void setupRefresh(){
    if(swipeRefresh != null) {
      swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // With no competitions loaded, a swipe fetches competitions instead and stops the
          // indicator at once; populateCompetitions then calls loadStandings(false), which turns
          // it back on.
          if(competitionAdapter == null || competitionAdapter.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            loadCompetitions();
            return;
          }
          loadStandings(true);
        }
      });
    }
  }

  private void loadCompetitions(){
    MatchCompetitionGetAllJson.Request req = new MatchCompetitionGetAllJson.Request();
    req.access_token = LoginJson.Response.getAccessToken(getActivity());

    competitionRequest.post2(
      "/api/match/competitions", req.createParams(), null, competitionCallback
    );
  }

  private void showStandings(){
    if(this.standings != null){
      adapter.clear();
      // loadingMore is reset only here, when new standings are shown.
      loadingMore = false;
      for(MatchStandingsGetJson.Data m : this.standings){
        adapter.add(m);
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void lazyLoad() {
    super.lazyLoad();
    //do loading and re-show
    loadCompetitions();
  }

  @Override
  public void onHidden() {
    cancelLoading();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    competitionRequest = new PostRequest<>(getActivity(), MatchCompetitionGetAllJson.Response.class);
    standingsRequest = new PostRequest<>(getActivity(), MatchStandingsGetJson.Response.class);

    View contentView = getView();
    if(contentView != null) {
      initSpinner(contentView);
      initList(contentView);
      swipeRefresh = ConversionUtils.castOrNull(SwipeRefresh.class, contentView.findViewById(R.id.swipeRefreshProduct));
      setupRefresh();

      // A restored fragment starts loading here at once; otherwise loading waits until lazyLoad is
      // called.
      if (savedInstanceState != null) {
        lazyLoad();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.d_match_standings_list, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    //cancel
    cancelLoading();
  }
}
