/*
 * Shows the match schedule in a lazily loaded tab. lazyLoad posts a schedule request with the
 * stored access token, and the callback replaces the adapter contents when the server answers OK
 * with at least one entry. Pull-to-refresh repeats the request through loadSchedules(true), which
 * does not turn the indicator on itself. scheduleRequest is created in onActivityCreated, so
 * loading and cancelling both depend on that having run. Hiding the tab or destroying the view
 * cancels the request and stops the indicator.
 */
package com.norvefen.matches;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MatchScheduleGetAllJson;
import com.norvefen.ui.SwipeRefresh;

public class ScheduleFragment extends LazyFragment {
  private SwipeRefresh refreshLayout;
  private ScheduleAdapter adapter;
  /**
   * Set to null at the start of each load and filled only by a successful callback, just before
   * showSchedules reads it.
   */
  private MatchScheduleGetAllJson.Data[] schedules;

  private PostRequest<MatchScheduleGetAllJson.Response, Void> scheduleRequest;

  private void initList(View contentView) {
    ListView listSchedule = ConversionUtils.castOrNull(ListView.class, contentView.findViewById(R.id.listSchedule));
    adapter = new ScheduleAdapter(getActivity(), R.layout.d_match_schedule_item_new_ui);
    if (listSchedule != null) {
      listSchedule.setAdapter(adapter);
    }
  }

  private DetailedCallback<MatchScheduleGetAllJson.Response, Void> scheduleCallback =
    new DetailedCallback<MatchScheduleGetAllJson.Response, Void>() {
      @Override
      public void onResult(@NonNull ResultStatus status, @Nullable MatchScheduleGetAllJson.Response res, @Nullable Void pair, @Nullable String errorMsg) {
        // All four checks must pass. Any failure, including a status string other than OK or a
        // null data array, shows the error with errorMsg.
        if(status == ResultStatus.Success
            && res != null
            && "OK".equals(res.status)
            && res.data != null
          ){
          // An OK answer with an empty array is neither shown nor reported, so the list keeps
          // whatever rows it already had.
          if(res.data.length > 0){
            schedules = res.data;
            showSchedules();
          }
        } else {
          DialogHelper.showError(getContext(), getView(), errorMsg);
        }

        // Runs on both success and failure, so the indicator always stops once an answer arrives.
        if(refreshLayout != null) {
          refreshLayout.setRefreshing(false);
        }
      }
    };

  /**
   * hideRefreshbar is true only from the swipe listener; lazyLoad passes false, so a first load
   * also turns the indicator on.
   */
  private void loadSchedules(boolean hideRefreshbar) {
    if(!hideRefreshbar && refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }

    schedules = null;
    MatchScheduleGetAllJson.Request req = new MatchScheduleGetAllJson.Request();
    req.access_token = LoginJson.Response.getAccessToken(getActivity());
    scheduleRequest.post2("/api/schedules", req.createParams(),  null, scheduleCallback);
  }

  /**
   * Runs when the view is destroyed and when the tab is hidden. It also stops the spinner so it
   * does not keep turning for a cancelled request.
   */
  private void cancelLoading() {
    // Requires onActivityCreated to have created scheduleRequest.
    scheduleRequest.cancel();
    AppUtils.hideKeyboard(getActivity(), getView());
    if(refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
  }

  private void setupRefresh(){
    if(refreshLayout != null) {
      refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          loadSchedules(true);
        }
      });
    }
  }

  private void showSchedules(){
    if(schedules != null){
      // clear followed by addAll replaces all rows, not appends to them.
      adapter.clear();
      adapter.addAll(schedules);
    }
  }

  @Override
  public void lazyLoad() {
    super.lazyLoad();
    //do loading and re-show
    loadSchedules(false);
  }

  @Override
  public void onHidden() {
    cancelLoading();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    scheduleRequest = new PostRequest<>(getActivity(), MatchScheduleGetAllJson.Response.class);

    View contentView = getView();
    if(contentView != null) {
      initList(contentView);

      refreshLayout = ConversionUtils.castOrNull(SwipeRefresh.class, contentView.findViewById(R.id.swipeRefreshSchedule));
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
    return inflater.inflate(R.layout.d_match_tab_schedule, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    //cancel
    cancelLoading();
  }
}
