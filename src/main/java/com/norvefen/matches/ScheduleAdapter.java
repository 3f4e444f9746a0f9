/*
 * Turns match schedule entries into list rows. Each row shows the description, both team names,
 * scores and logos, and either the result area or the upcoming kickoff time and date. Rows are
 * recycled through a ViewHolder kept in the view's tag, so child lookups happen once per inflated
 * view. Logos are fetched from the configured server by joining its base URL with each team's
 * relative logo path.
 */
package com.norvefen.matches;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.model.restapi.MatchScheduleGetAllJson;

public class ScheduleAdapter extends ArrayAdapter<MatchScheduleGetAllJson.Data> {
  public ScheduleAdapter(Context context, int resId) {
    super(context, resId);
  }

  /**
   * Caches a row's child views; create runs once, right after inflation, and getView reads the
   * holder back from the tag on every later bind.
   */
  private static class ViewHolder{
    public TextView titleView;
    public TextView timeView;
    public TextView dateView;
    public TextView teamAName;
    public TextView teamAScore;
    public ImageView teamALogo;
    public TextView teamBName;
    public TextView teamBScore;
    public ImageView teamBLogo;
    public ViewGroup upcomingWrapper;
    public ViewGroup finishedWrapper;

    public static final ViewHolder create(View itemView) {
      ViewHolder h = new ViewHolder();

      h.titleView = (TextView) itemView.findViewById(R.id.txtMatchTitle);
      h.teamALogo = (ImageView) itemView.findViewById(R.id.imgTeamA);
      h.teamAName = (TextView) itemView.findViewById(R.id.txtTeamAName);
      h.teamAScore = (TextView) itemView.findViewById(R.id.txtTeamAScore);
      h.teamBLogo = (ImageView) itemView.findViewById(R.id.imgTeamB);
      h.teamBName = (TextView) itemView.findViewById(R.id.txtTeamBName);
      h.teamBScore = (TextView) itemView.findViewById(R.id.txtTeamBScore);
      h.finishedWrapper = (ViewGroup) itemView.findViewById(R.id.finished_match_wrapper);
      h.upcomingWrapper = (ViewGroup) itemView.findViewById(R.id.upcoming_match_date_wrapper);
      h.timeView = (TextView) itemView.findViewById(R.id.time_tv);
      h.dateView = (TextView) itemView.findViewById(R.id.date_tv);
      return h;
    }
  }

  /**
   * Does nothing when the team has no logo path or no base URL is configured, which leaves the
   * view as the caller cleared it.
   */
  private void loadLogo(ImageView logoView, MatchScheduleGetAllJson.Team team){
    if(!TextUtils.isEmpty(team.logo)) {
      String baseUrl = ServerConfig.getBaseUrlWithPort(getContext());
      if (!TextUtils.isEmpty(baseUrl)) {
        String logoUrl = UrlUtils.joinPath(baseUrl, team.logo);
        ImageUtils.loadImageUrlCompat(getContext(), logoUrl, logoView);
      }
    }
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    View v;
    MatchScheduleGetAllJson.Data d = getItem(position);

    // A null item still yields an empty View, because getView is declared to return non-null.
    if (d == null) {
      v = new View(getContext());
    } else {
      // Only freshly inflated rows get a new holder; recycled rows keep the holder set when they
      // were first inflated.
      if (convertView == null) {
        v = LayoutInflater.from(getContext()).inflate(R.layout.d_match_schedule_item_new_ui, parent, false);
        v.setTag(ViewHolder.create(v));
      } else {
        v = convertView;
      }

      if (v != null) {
        // If the tag holds no ViewHolder, the row is returned unfilled.
        ViewHolder vh = ConversionUtils.castOrNull(ViewHolder.class, v.getTag());
        if(vh != null){
          vh.titleView.setText(d.description);
          vh.teamAName.setText(d.team_a.name);
          vh.teamAScore.setText(String.valueOf(d.score_team_a));

          vh.teamBName.setText(d.team_b.name);
          vh.teamBScore.setText(String.valueOf(d.score_team_b));

          //reset
          vh.teamALogo.setImageDrawable(null);
          // Clearing before loading matters for recycled rows: without it, a team with no logo
          // would keep the image of the team previously shown in that row.
          vh.teamBLogo.setImageDrawable(null);

          //populate each logo
          loadLogo(vh.teamALogo, d.team_a);
          loadLogo(vh.teamBLogo, d.team_b);

          //upcoming match: show kickoff time and date instead of the result
          String matchDate = d.match_date;
          // The parsed match date is compared with the current time from DateUtils2, and after is
          // strict. For a match at 19:00, viewing at 18:30 takes the upcoming branch, while
          // viewing at 19:00 or later takes the finished branch.
          if(DateUtils2.parseDate(matchDate).after(DateUtils2.getCalendar().getTime())){
            vh.upcomingWrapper.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden wrapper's space in the layout, so the
            // row height is the same in both states.
            vh.finishedWrapper.setVisibility(View.INVISIBLE);

            // Both strings are formatted from the same match_date: the first gives hour and minute
            // followed by a fixed quoted suffix, the second the weekday name and day/month/year.
            String time = DateUtils2.formatDate(matchDate, "HH:mm 'WIB'", true);
            String date = DateUtils2.formatDate(matchDate, "EEEE, dd/MM/yyyy", true);
            vh.timeView.setText(time);
            vh.dateView.setText(date);
          } else {
            vh.upcomingWrapper.setVisibility(View.INVISIBLE);
            vh.finishedWrapper.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    return v;
  }
}
