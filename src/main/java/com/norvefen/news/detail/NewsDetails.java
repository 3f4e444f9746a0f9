package com.norvefen.news.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsGetAllJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.NewsLikeJson;
import com.norvefen.model.restapi.NewsLikeStatusJson;
import com.norvefen.model.restapi.VoteJson;
import com.norvefen.news.cards.NewsRequests;
import com.norvefen.news.comment.NewsComment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One article: its image, text, a YouTube video found in the text, the poll of a poll post, likes,
 * share, comments, related news and products. The article is fetched again on every resume, so
 * counts changed in the comment screen show up. RESULT_OK tells the list that a like or vote
 * changed.
 */
public class NewsDetails extends AppCompatActivity {
    public static final String extraKey = NewsDetails.class.getName().concat("1");
    public static final int requestCode = ActivityHelper.classTagKey(NewsDetails.class, "2");

    public static class NewsDetailsArgs {
        public NewsGetJson.Data data;
    }

    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtu\\.be/|youtube\\.com/(?:watch\\?v=|embed/))([\\w-]{11})");

    private NewsGetJson.Data news;
    private String videoId;
    private NewsRequests requests;
    private PostRequest<NewsGetAllJson.Response, Void> relatedRequest;
    private NewsListAdapter relatedAdapter;
    private ViewGroup contentView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnBack) {
                finish();
            } else if (id == R.id.btnLike) {
                toggleLike();
            } else if (id == R.id.btnComment) {
                NewsComment.PostHolder holder = new NewsComment.PostHolder();
                holder.post = news;
                ActivityHelper.openActivityWithExtraForResult(NewsDetails.this, NewsComment.class, NewsComment.postExtraKey, holder, NewsComment.requestCode);
            } else if (id == R.id.btnShare) {
                com.norvefen.news.cards.NewsItemView.share(NewsDetails.this, news);
            } else if (id == R.id.imgNews) {
                startActivity(new Intent(NewsDetails.this, NewsImageDetails.class).putExtra("image_url", news.title_image));
            } else if (id == R.id.btnPlayVideo) {
                startActivity(new Intent(NewsDetails.this, NewsVideo.class).putExtra("video_id", videoId));
            }
        }
    };

    private NewsListAdapter.OnNewsClickListener relatedClickListener = new NewsListAdapter.OnNewsClickListener() {
        @Override
        public void onNewsClick(NewsGetJson.Data item) {
            show(item);
            ((NestedScrollView) contentView.findViewById(R.id.scrollNews)).scrollTo(0, 0);
        }
    };

    private void show(NewsGetJson.Data item) {
        news = item;
        bindNews();
        requestNews();
        requestLikeStatus();
        loadRelated();
    }

    private void bindNews() {
        ViewUtils.setText(contentView, R.id.txtNewsTitle, news.title_text);
        ViewUtils.setText(contentView, R.id.txtContent, news.content == null ? "" : Html.fromHtml(news.content));
        ViewUtils.setText(contentView, R.id.txtNumOfLikes, news.like + " " + getString(R.string.likes).toLowerCase());
        ViewUtils.setText(contentView, R.id.txtNumOfComments, news.comments + " " + getString(R.string.comments).toLowerCase());
        ViewUtils.setImageResource(contentView, R.id.imgLike, news.__isLiked > 0 ? R.drawable.ic_love_primary_color : R.drawable.ic_love_black_24dp);

        Long created = DateUtils2.parseMillis(news.created_date);
        ViewUtils.setText(contentView, R.id.txtElapsedTime, created >= 0 ? android.text.format.DateUtils.getRelativeTimeSpanString(created,
                DateUtils2.now(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE) : "");

        ImageView image = (ImageView) contentView.findViewById(R.id.imgNews);
        String baseUrl = ServerConfig.getBaseUrlWithPort(this);
        if (!TextUtils.isEmpty(news.title_image) && !TextUtils.isEmpty(baseUrl)) {
            image.setVisibility(View.VISIBLE);
            ImageUtils.loadImageUrlWithPlaceholder(this, UrlUtils.joinPath(baseUrl, news.title_image), image, R.drawable.bg_news_item_placeholder);
        } else {
            image.setVisibility(View.GONE);
        }

        Matcher video = YOUTUBE_ID.matcher(news.content == null ? "" : news.content);
        videoId = video.find() ? video.group(1) : null;
        ViewUtils.setVisibility(contentView, R.id.btnPlayVideo, videoId != null ? View.VISIBLE : View.GONE);

        bindPoll();
    }

    /**
     * A poll that is open and not yet voted shows one button per option; otherwise each option
     * shows its share of the votes.
     */
    private void bindPoll() {
        LinearLayout pollLayout = (LinearLayout) contentView.findViewById(R.id.layoutPoll);
        pollLayout.removeAllViews();
        boolean isPoll = "2".equals(news.post_type) && news.poll_options != null;
        ViewUtils.setVisibility(contentView, R.id.layoutPollGroup, isPoll ? View.VISIBLE : View.GONE);
        if (!isPoll) return;

        boolean canVote = news.poll_voted == 0 && news.poll_expired == 0;
        for (final NewsGetJson.Vote option : news.poll_options) {
            if (canVote) {
                Button button = new Button(this);
                button.setText(option.title);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vote(option);
                    }
                });
                pollLayout.addView(button);
            } else {
                TextView result = new TextView(this);
                int percent = news.poll_total_votes > 0 ? option.votes * 100 / news.poll_total_votes : 0;
                result.setText(option.title + ": " + option.votes + " suara (" + percent + "%)");
                pollLayout.addView(result);
            }
        }
        ViewUtils.setText(contentView, R.id.txtPollInfo, news.poll_total_votes + " suara"
                + (news.poll_expired != 0 ? ", polling ditutup" : news.poll_voted != 0 ? ", Anda sudah memilih" : ""));
    }

    private void vote(NewsGetJson.Vote option) {
        VoteJson.Request request = new VoteJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.post_id = news.id;
        request.poll_options_id = String.valueOf(option.id);
        requests.vote.post2("/api/news/poll/vote", request.createParams(), null, voteCallback);
    }

    private void toggleLike() {
        NewsLikeJson.Request request = new NewsLikeJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.post_id = news.id;
        requests.newsLike.post2("/api/news/like", request.createParams(), null, likeCallback);
    }

    private void requestLikeStatus() {
        NewsLikeStatusJson.Request request = new NewsLikeStatusJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.post_id = news.id;
        requests.newsLikeStatus.post2("/api/news/like/status", request.createParams(), null, likeStatusCallback);
    }

    private void requestNews() {
        NewsGetJson.Request request = new NewsGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.post_id = news.id;
        requests.newsGet.post2("/api/news/get", request.createParams(), null, newsCallback);
    }

    private void loadRelated() {
        NewsGetAllJson.Request request = new NewsGetAllJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.page = "1";
        request.limit = "6";
        relatedRequest.post2("/api/news", request.createParams(), null, relatedCallback);
    }

    private DetailedCallback<NewsGetJson.Response, Void> newsCallback = new DetailedCallback<NewsGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsGetJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status) && result.data != null) {
                // The like flag comes from the like-status request, so it is kept.
                result.data.__isLiked = news.__isLiked;
                news = result.data;
                bindNews();
            }
        }
    };

    private DetailedCallback<NewsLikeStatusJson.Response, Void> likeStatusCallback = new DetailedCallback<NewsLikeStatusJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsLikeStatusJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                news.__isLiked = Integer.parseInt(result.like);
                bindNews();
            }
        }
    };

    private DetailedCallback<NewsLikeJson.Response, Void> likeCallback = new DetailedCallback<NewsLikeJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsLikeJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                setResult(RESULT_OK);
                requestNews();
                requestLikeStatus();
            }
        }
    };

    private DetailedCallback<VoteJson.Response, Void> voteCallback = new DetailedCallback<VoteJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, VoteJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                setResult(RESULT_OK);
                requestNews();
            } else {
                DialogHelper.showError(NewsDetails.this, contentView, result != null ? result.message : message);
            }
        }
    };

    /**
     * Up to five other posts of the first page; the section hides when there is none.
     */
    private DetailedCallback<NewsGetAllJson.Response, Void> relatedCallback = new DetailedCallback<NewsGetAllJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsGetAllJson.Response result, Void cache, String message) {
            ArrayList<NewsGetJson.Data> related = new ArrayList<>();
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status) && result.data != null) {
                for (NewsGetJson.Data item : result.data) {
                    if (item != null && !TextUtils.equals(item.id, news.id) && related.size() < 5) {
                        related.add(item);
                    }
                }
            }
            relatedAdapter.setItems(related.toArray(new NewsGetJson.Data[related.size()]));
            ViewUtils.setVisibility(contentView, R.id.layoutRelatedNews, related.isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.d_news_details_view);
        AppUtils.lockOrientation(this);

        NewsDetailsArgs args = ActivityHelper.getExtra(this, extraKey, NewsDetailsArgs.class);
        contentView = ViewUtils.getContentView(this);
        if (args == null || args.data == null || contentView == null) {
            finish();
            return;
        }
        requests = new NewsRequests(this);
        relatedRequest = new PostRequest<>(this, NewsGetAllJson.Response.class);

        for (int id : new int[]{R.id.btnBack, R.id.btnLike, R.id.btnComment, R.id.btnShare, R.id.imgNews, R.id.btnPlayVideo}) {
            ViewUtils.setClickListener(contentView, id, clickListener);
        }

        relatedAdapter = new NewsListAdapter();
        relatedAdapter.setClickListener(relatedClickListener);
        RecyclerView relatedList = (RecyclerView) contentView.findViewById(R.id.rvRelatedNews);
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        relatedList.setNestedScrollingEnabled(false);
        relatedList.setAdapter(relatedAdapter);

        RecyclerView productList = (RecyclerView) contentView.findViewById(R.id.rvProducts);
        productList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        productList.setAdapter(new ProductListAdapter());

        news = args.data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requests != null) {
            show(news);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (requests != null) {
            requests.cancelAll();
            relatedRequest.cancel();
        }
    }
}
