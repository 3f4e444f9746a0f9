/*
 * Nests a second tab pager inside the season tab, holding the Standings and Data entries of
 * SeasonTabType; the Team entry is not added here. It uses the child fragment manager, so the
 * nested fragments are managed by this fragment rather than the activity. Titles are loaded before
 * the tabs are built.
 */
package com.norvefen.matches;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabView3;

public class SeasonFragment extends LazyFragment {
  private TabView3 tabManager;

  private void setupTabs() {
    SeasonTabType.loadTitles(getActivity());
    tabManager.addTab(SeasonTabType.Standings.createTab());
    tabManager.addTab(SeasonTabType.Data.createTab());
    tabManager.refresh();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    tabManager = new TabView3(
      getView(), R.id.tabHeader, R.id.tabPager, getChildFragmentManager()
    );
    setupTabs();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.d_fragment_season, container, false);
  }
}
