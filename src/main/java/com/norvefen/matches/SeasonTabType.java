/*
 * Defines three season sub-tabs and the fragment each shows, with titles stored on the enum
 * constants. loadTitles must run before createTab, or the tab gets a null title; TABS caches
 * values() once.
 */
package com.norvefen.matches;

import android.content.Context;

import com.arema.apps.R;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.ui.tab.TabItem;

public enum SeasonTabType {
  Team(TeamFragment.class),
  Standings(StandingsFragment.class),
  Data(TopScorersFragment.class);

  public static final SeasonTabType[] TABS = values();

  public final Class<? extends LazyFragment> fragmentClass;
  public String title;

  SeasonTabType(Class<? extends LazyFragment> fragmentClass) {
    this.fragmentClass = fragmentClass;
  }

  public static final void loadTitles(Context context) {
    Team.title = context.getString(R.string.team);
    Standings.title = context.getString(R.string.standings);
    Data.title = context.getString(R.string.data);
  }

  public TabItem createTab() {
    return new TabItem(title, fragmentClass);
  }
}
