/*
 * Hosts the match screen. It locks the orientation, makes both the back button and the toolbar
 * navigation close the activity, and then builds a tab pager with the schedule and season tabs.
 * Titles are loaded before the tabs are created, because each TabItem receives the title current
 * at creation.
 */
package com.norvefen.matches;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ui.tab.TabView3;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class MatchTabs extends FragmentActivity {
  private TabView3 tabManager;

  private View.OnClickListener finishListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  };

  private void setupTabs() {
    MatchTabType.loadTitles(this);
    tabManager.addTab(MatchTabType.Schedules.createTab());
    tabManager.addTab(MatchTabType.Season.createTab());
    tabManager.refresh();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.d_match_tabs);

    AppUtils.lockOrientation(this);

    // All of the wiring below needs the content view; if it is null, the screen gets no tabs and
    // no back handling.
    ViewGroup contentView = ViewUtils.getContentView(this);
    if (contentView != null) {
      ViewUtils.setClickListener(contentView, R.id.btnBack, finishListener);

      // When castOrNull yields null, the toolbar step is skipped and only btnBack closes the
      // screen.
      Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
      if (toolbar != null) {
        toolbar.setNavigationOnClickListener(finishListener);
      }

      // Both tab ids are looked up inside contentView, and the activity's support fragment manager
      // owns the tab fragments.
      tabManager = new TabView3(
        contentView, R.id.tabHeader, R.id.tabPager, getSupportFragmentManager()
      );

      setupTabs();
    }
  }
}
