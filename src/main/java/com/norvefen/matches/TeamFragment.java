/*
 * Shows a static team tab by inflating its layout. It loads no data and overrides no lazy-loading
 * hooks, so all of its content comes from the layout.
 */
package com.norvefen.matches;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.ui.tab.LazyFragment;

public class TeamFragment extends LazyFragment {
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.d_fragment_team, container, false);
  }
}
