/*
 * Fills standings rows with rank, team name and logo, matches played, goals for and against, goal
 * difference and points. Each inflated row gets a ViewHolder in its tag, built with castOrThrow
 * for every child lookup, while the tag itself is read back with castOrNull. Logos come from the
 * configured server's base URL joined with the team's relative logo path.
 */
package com.norvefen.matches;

import android.content.Context;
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
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.model.restapi.MatchScheduleGetAllJson;
import com.norvefen.model.restapi.MatchStandingsGetJson;

public class StandingsAdapter extends ArrayAdapter<MatchStandingsGetJson.Data> {
    public static class ViewHolder{
        public TextView rankView;
        public ImageView teamLogo;
        public TextView teamName;
        public TextView playedView;
        public TextView pointsView;
        public TextView goalsForView;
        public TextView goalsAgainstView;
        public TextView goalDiffView;

        public static final ViewHolder create(View view){
            ViewHolder h = new ViewHolder();
            h.rankView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtTeamRank));
            h.teamLogo = ConversionUtils.castOrThrow(ImageView.class, view.findViewById(R.id.imgTeam));
            h.teamName = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtTeamName));
            h.playedView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtMatchPlayed));
            h.goalsForView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtGoalsFor));
            h.goalsAgainstView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtGoalsAgainst));
            h.goalDiffView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtGoalDiff));
            h.pointsView = ConversionUtils.castOrThrow(TextView.class, view.findViewById(R.id.txtTeamPoints));

            return h;
        }
    }

    /**
     * Passes 0 as the row layout, since getView inflates d_match_standings_item itself and never
     * uses the base class's row creation.
     */
    public StandingsAdapter(Context context){
        super(context, 0);

    }

    private void loadLogo(ImageView imgView, MatchScheduleGetAllJson.Team team){
        if(imgView == null) return;

        // Cleared before the checks, so a recycled row never keeps the previous team's logo when
        // this team has none or no base URL is set.
        imgView.setImageDrawable(null);
        if(!TextUtils.isEmpty(team.logo)) {
            String baseUrl = ServerConfig.getBaseUrlWithPort(getContext());
            if (!TextUtils.isEmpty(baseUrl)) {
                String logoUrl = UrlUtils.joinPath(baseUrl, team.logo);
                ImageUtils.loadImageUrl(getContext(), logoUrl, imgView);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        MatchStandingsGetJson.Data d = getItem(position);
        // For a null item, null is returned before anything is inflated.
        if (d == null) return v;

        if (convertView == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.d_match_standings_item, parent, false);
            v.setTag(ViewHolder.create(v));
        } else {
            v = convertView;
        }

        if (v == null) return v;

        ViewHolder vh = ConversionUtils.castOrNull(ViewHolder.class, v.getTag());
        if (vh == null) return v;

        // The rank is the position plus one in adapter order, so the third entry shows 3. It is
        // only as right as the order of the data, which loadStandings requests sorted by point,
        // descending.
        vh.rankView.setText(String.valueOf(position + 1));
        // Name and logo are set only when the entry has a team.
        if (d.team != null) {
            vh.teamName.setText(String.valueOf(d.team.name));
            loadLogo(vh.teamLogo, d.team);
        }

        vh.playedView.setText(String.valueOf(d.play));
        vh.goalsForView.setText(String.valueOf(d.win_goal));
        vh.goalsAgainstView.setText(String.valueOf(d.lost_goal));
        // Goal difference is shown as the server sent it, not computed from the two goal counts.
        vh.goalDiffView.setText(String.valueOf(d.diff_goal));
        vh.pointsView.setText(String.valueOf(d.point));
        return v;
    }
}
