/*
 * Shows one match card at the top of the news list: team names, score, description and team logos
 * from the first entry returned by /api/schedules. Holder.create builds the card and hands it the
 * request clients, then a caller runs refresh. The reply reaches responseCallback, which either
 * fills the views through bindData or shows the server message in a dialog over the activity's
 * content view. The close button collapses the card's inner container, while the see-schedule
 * button and the container itself open the match tabs screen.
 */
package com.norvefen.news.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.matches.MatchTabs;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MatchScheduleGetAllJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

public class MatchScheduleView extends FrameLayout {
    private ViewGroup collapsibleContainer;
    /**
     * Set by setApiClients; while it is null, refresh sends nothing and the card keeps whatever it
     * already shows.
     */
    private NewsRequests apiClients;

    private DetailedCallback<MatchScheduleGetAllJson.Response, Void> responseCallback = new DetailedCallback<MatchScheduleGetAllJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, @Nullable MatchScheduleGetAllJson.Response result, @Nullable Void cache, @Nullable String message) {
            // Only a successful call whose body reports "OK" and carries a data array counts as
            // success; a null array, a non-OK status or a failed call all go to the error branch.
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status) && result.data != null) {
                // An empty array is not treated as an error: nothing is bound and the views keep
                // their previous content.
                if (result.data.length > 0) {
                    bindData(result.data[0]);
                }
            } else {
                // The dialog needs the hosting activity's content view, so if the card is not
                // inside an activity no message is shown.
                Activity activity = ActivityHelper.getActivityFromView(MatchScheduleView.this);
                if (activity != null) {
                    ViewGroup contentView = ViewUtils.getContentView(activity);
                    DialogHelper.showMessage(getContext(), contentView, message);
                }
            }
        }
    };

    public MatchScheduleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Joins the configured server base URL with the relative logo path and loads the result into
     * the child with the given id. A non-positive id or an empty base URL skips the load, leaving
     * the image that clearViews emptied.
     */
    private void loadImage(int id, @NonNull String url, @NonNull Context context) {
        if (id > 0) {
            String baseUrlWithPort = ServerConfig.getBaseUrlWithPort(context);
            if (!TextUtils.isEmpty(baseUrlWithPort)) {
                String photoUrl = UrlUtils.joinPath(baseUrlWithPort, url);
                ImageUtils.loadImageUrlIntoViewId(context, photoUrl, this, id);
            }
        }
    }

    private void initView(@NonNull Context context) {
        // Because the layout is attached to this card, v is this card itself and the ids below are
        // looked up among its children.
        View v = LayoutInflater.from(context).inflate(R.layout.d_news2_item_header, this, true);
        // Kept as a field because the close listener collapses it later.
        collapsibleContainer = ConversionUtils.castOrThrow(ViewGroup.class, v.findViewById(R.id.collapsibleContainer));
        ViewUtils.setClickListener(v, R.id.btnClose, getBtnCloseListener());
        ViewUtils.setClickListener(v, R.id.btnSeeSchedule, getBtnSeeScheduleListener());
        // Tapping anywhere on the container does the same as the see-schedule button.
        collapsibleContainer.setOnClickListener(getBtnSeeScheduleListener());
    }

    private void bindData(@Nullable MatchScheduleGetAllJson.Data data) {
        // Clearing first means a null entry leaves a blank card rather than stale text and logos.
        clearViews();
        if (data != null) {
            ViewUtils.setText(this, R.id.txtTeamA, data.team_a.name);
            ViewUtils.setText(this, R.id.txtTeamB, data.team_b.name);
            // The two scores are joined with a spaced colon, so 2 and 1 show as "2 : 1".
            ViewUtils.setText(this, R.id.txtMatchScore, data.score_team_a + " : " + data.score_team_b);
            ViewUtils.setText(this, R.id.txtMatchTitle, data.description);
            loadImage(R.id.imgTeamA, data.team_a.logo, getContext());
            loadImage(R.id.imgTeamB, data.team_b.logo, getContext());
        }
    }

    private void requestSchedule() {
        if (apiClients != null) {
            MatchScheduleGetAllJson.Request request = new MatchScheduleGetAllJson.Request();
            // The stored access token goes with each request, and the reply is handled
            // asynchronously by responseCallback.
            request.access_token = LoginJson.Response.getAccessToken(getContext());
            apiClients.matchSchedule.send("/api/schedules", request.createParams(), null, responseCallback);
        }
    }

    private void clearViews() {
        ViewUtils.setText(this, R.id.txtTeamA, "");
        ViewUtils.setText(this, R.id.txtTeamB, "");
        ViewUtils.setText(this, R.id.txtMatchScore, "");
        ViewUtils.setText(this, R.id.txtMatchTitle, "");
        ViewUtils.setImageDrawable(this, R.id.imgTeamA, (Drawable) null);
        ViewUtils.setImageDrawable(this, R.id.imgTeamB, (Drawable) null);
    }

    private View.OnClickListener getBtnCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the inner container collapses; the card view itself stays in the list.
                ViewUtils.collapse(collapsibleContainer);
            }
        };
    }

    private View.OnClickListener getBtnSeeScheduleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityHelper.getActivityFromView(MatchScheduleView.this);
                if (activity != null) {
                    ActivityHelper.openActivity(activity, MatchTabs.class);
                }
            }
        };
    }

    /**
     * Each call sends a new schedule request through requestSchedule.
     */
    public void refresh() {
        requestSchedule();
    }

    public void setApiClients(@NonNull NewsRequests apiClients) {
        this.apiClients = apiClients;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final MatchScheduleView matchView;

        public Holder(@NonNull MatchScheduleView matchView) {
            super(matchView);
            this.matchView = matchView;
        }

        /**
         * Builds the card with the clients that refresh needs, so a card made here can be
         * refreshed at once.
         */
        public static Holder create(@NonNull Context context, @NonNull NewsRequests apiClients) {
            MatchScheduleView matchView = new MatchScheduleView(context);
            matchView.setApiClients(apiClients);
            return new Holder(matchView);
        }
    }
}
