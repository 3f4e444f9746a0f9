/*
 * Lists the two tabs of the match screen, each tied to the fragment class it shows. Titles are
 * stored on the constants and filled from string resources by loadTitles, which must run before
 * createTab or the tab gets a null title.
 */
package com.norvefen.matches;

import android.content.Context;

import com.arema.apps.R;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabItem;

enum MatchTabType {
  Schedules(ScheduleFragment.class),
  Season(SeasonFragment.class);

  public static final MatchTabType[] TABS = values();

  public final Class<? extends LazyFragment> fragmentClass;
  public String title;

  MatchTabType(Class<? extends LazyFragment> fragmentClass) {
    this.fragmentClass = fragmentClass;
  }

  public static void loadTitles(Context context) {
    Schedules.title = context.getString(R.string.schedules);
    Season.title = context.getString(R.string.standings);
  }

  public TabItem createTab() {
    return new TabItem(title, fragmentClass);
  }
}
