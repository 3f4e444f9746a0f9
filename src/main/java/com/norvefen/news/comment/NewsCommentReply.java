/*
 * Screen that shows one comment as a list header with its replies underneath, plus an input for
 * posting a new reply. The launching screen passes a ReplyArgs in the intent extras; without it
 * nothing loads and posting does nothing. Replies come in pages of 20: reaching the end of the
 * list sets loadingMore so the next page is appended. A swipe refresh reloads every page loaded so
 * far, and a successful post starts again from page one; both replace the list. A pause cancels
 * requests in flight, and onResume sends again a first load that never answered.
 */
package com.norvefen.news.comment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentGetAllJson;
import com.norvefen.model.restapi.NewsCommentReplyAddJson;
import com.norvefen.model.restapi.NewsCommentReplyGetJson;
import com.norvefen.news.detail.NewsProfileImage;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class NewsCommentReply extends FragmentActivity
{
    public static final String EXTRA_ARGS_KEY = NewsCommentReply.class.getName() + '1';
    public static final int REQUEST_ID = ActivityHelper.classTagKey(NewsCommentReply.class, "2");

    private PostRequest<NewsCommentReplyGetJson.Item[], Void> replyLoader;
    private PostRequest<NewsCommentReplyAddJson.Response, Void> postReplyLoader;
    private SwipeRefresh swipeRefresh;
    private ReplyArgs replyArgs;
    private ReplyAdapter replyAdapter;
    // When set, loaded replies are appended instead of replacing the list
    private boolean loadingMore;
    /**
     * Holds the page from the most recent response; it is set to null when a load starts and
     * filled again by repliesCallback.
     */
    private NewsCommentReplyGetJson.Item[] replies;
    /**
     * Number of rows in the reply adapter, set by showReplies; loadReplies uses it to work out the
     * next page and how much a refresh must fetch.
     */
    private int replyCount = 0;
    /**
     * Becomes true on the first response, whether it succeeded or failed, and is never cleared.
     */
    private boolean repliesArrived;
    private boolean loadCancelled;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(replyArgs != null)
                postReply();
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if(i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                // Load the next page once the list has been scrolled to its end
                if(absListView.getLastVisiblePosition() >= absListView.getCount() - 1)
                {
                    // Because the header row is counted too, a list whose rows all fit on screen
                    // asks for another page each time a scroll comes to rest.
                    loadingMore = true;
                    loadReplies(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    private DetailedCallback<NewsCommentReplyGetJson.Item[], Void> repliesCallback = new DetailedCallback<NewsCommentReplyGetJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentReplyGetJson.Item[] data, Void args, String message) {
            // Marked before the status is checked, so a first load that failed is not sent again
            // on resume.
            repliesArrived = true;
            if(status == ResultStatus.Success && data != null)
            {
                replies = data;
                showReplies();
            }
            else
            {
                NewsCommentReply context = NewsCommentReply.this;
                ViewGroup baseView = ViewUtils.getContentView(context);

                // The list is left as it was on failure; showReplies is not called.
                DialogHelper.showMessage(context, baseView, message);
            }

            if(swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    };

    private DetailedCallback<NewsCommentReplyAddJson.Response, Void> postCallback = new DetailedCallback<NewsCommentReplyAddJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentReplyAddJson.Response data, Void args, String message) {
            // Success needs both a successful request and a body whose status is "OK".
            boolean success = status == ResultStatus.Success &&
                    data != null &&
                    "OK".equals(data.status);

            if(success)
            {
                ViewGroup baseView = ViewUtils.getContentView(NewsCommentReply.this);
                if(baseView == null) return;

                ViewUtils.setText(baseView, R.id.inputComment, "");

                // With replyCount at 0 the next request is page 1, and with loadingMore false its
                // result replaces the list, so the new reply appears among the first 20.
                replyCount = 0;
                loadingMore = false;
                loadReplies(false);
            }
            else
            {
                // When the request itself worked but the body was not "OK", the body's message
                // replaces the request layer's message in the error shown.
                if(status == ResultStatus.Success)
                {
                    if(data != null)
                        message = data.message;
                    else
                        message = null;
                }

                NewsCommentReply context = NewsCommentReply.this;
                DialogHelper.showError(context, ViewUtils.getContentView(context), "Gagal mem-post balasan. " + message);
            }

            // Re-enables the button that postReply disabled while the request was pending.
            LinearLayout btnPost = findViewById(R.id.btnPostComment);
            if(btnPost != null) btnPost.setEnabled(true);
        }
    };

    /**
     * Set on each loaded reply by showReplies. Opens NewsProfileImage with the photo path, minus
     * "/public", under "image_url", and does nothing for replies without a photo.
     */
    private SingleResultCallback<NewsCommentReplyGetJson.Item> photoClickListener = new SingleResultCallback<NewsCommentReplyGetJson.Item>() {
        @Override
        public void onResult(NewsCommentReplyGetJson.Item item) {
            if(item == null || item.user == null || item.user.photo == null || TextUtils.isEmpty(item.user.photo))
                return;

            Intent intent = new Intent(NewsCommentReply.this, NewsProfileImage.class);
            intent.putExtra("image_url", item.user.photo.replace("/public", ""));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_news_comment_reply_view);
        AppUtils.lockOrientation(this);

        replyLoader = new PostRequest<>(this, NewsCommentReplyGetJson.Item[].class);
        postReplyLoader = new PostRequest<>(this, NewsCommentReplyAddJson.Response.class);

        // Without a content view nothing below runs, replyArgs stays null, and the load and post
        // paths return at once.
        ViewGroup baseView = ViewUtils.getContentView(this);
        if(baseView == null) return;

        ViewUtils.setClickListener(baseView, R.id.btnPostComment, postClickListener);

        // A missing extra leaves replyArgs null, which loadReplies, postClickListener and
        // bindParentComment all check for.
        replyArgs = ActivityHelper.getExtra(this, EXTRA_ARGS_KEY, ReplyArgs.class);

        // setupViews creates the spinner and adapter that loadReplies and its callback use, so it
        // has to run before the first load.
        setupViews(baseView);
        loadReplies(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending loads and posts are cancelled when the screen pauses, and the spinner is cleared
        // here as well. A first load that had not answered yet is sent again in onResume.
        replyLoader.cancel();
        postReplyLoader.cancel();
        loadCancelled = !repliesArrived;

        if(swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(loadCancelled)
        {
            loadCancelled = false;
            loadReplies(false);
        }
    }

    /**
     * swipeRefresh is looked up before setupSwipeRefresh, which does nothing when it is null.
     */
    private void setupViews(View baseView) {
        setupToolbar(baseView);
        setupList(baseView);

        swipeRefresh = ConversionUtils.castOrNull(
                SwipeRefresh.class, baseView.findViewById(R.id.swipeRefreshComments));

        setupSwipeRefresh();
    }

    /**
     * Passes isRefresh true so loadReplies does not turn the spinner on; the pull gesture already
     * shows it. loadingMore is cleared so the reloaded rows replace the list.
     */
    private void setupSwipeRefresh() {
        if(swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadingMore = false;
                    loadReplies(true);
                }
            });
        }
    }

    private void setupToolbar(View baseView) {
        Toolbar toolbar =
                ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backClickListener);
        }

        ViewUtils.setTextResourceById(baseView, R.id.txtTitle, R.string.reply_comment);
    }

    /**
     * Does nothing without replyArgs. Every call, refresh or not, goes to the same endpoint with
     * repliesCallback.
     */
    private void loadReplies(boolean isRefresh) {
        if(replyArgs == null) return;

        if(!isRefresh)
        {
            if(swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
        }

        // Drops the previous page; repliesCallback stores the new one when it arrives.
        replies = null;

        NewsCommentReplyGetJson.Request request = new NewsCommentReplyGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.comment_id = String.valueOf(replyArgs.comment.id);

        // Pages of 20; a refresh reloads every page loaded so far in one request
        int pages = (int) Math.ceil(replyCount / 20.0);
        // Example: with 25 rows pages is ceil(1.25) = 2, so a refresh asks for page 1 with limit
        // 40 and a normal load asks for page 3 with limit 20. With 0 rows both ask for page 1 with
        // limit 20.
        if(isRefresh)
        {
            request.page = "1";
            request.limit = String.valueOf((pages == 0 ? 1 : pages) * 20);
        }
        else
        {
            request.page = String.valueOf(pages + 1);
            request.limit = String.valueOf(20);
        }

        String urlPath = "/api/news/comments/reply/get";
        replyLoader.post2(urlPath, request.createParams(), null, repliesCallback);
    }

    /**
     * Replaces the list unless loadingMore is set, and then resets the flag, so each
     * scroll-triggered load appends only once. The new row count then becomes replyCount.
     */
    private void showReplies() {
        if(replies != null)
        {
            if(!loadingMore)
                replyAdapter.clear();

            loadingMore = false;

            for(NewsCommentReplyGetJson.Item reply : replies){
                reply.__onPhotoClickCallback = photoClickListener;
            }

            replyAdapter.addAll(replies);

            replyCount = replyAdapter.getCount();

            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parent comment is a header view built from the group layout, so the list's getCount
     * includes it. The adapter is created only when both the list and the header exist.
     */
    private void setupList(View baseView) {
        ListView list =
                ConversionUtils.castOrNull(ListView.class, baseView.findViewById(R.id.listReplies));

        View root =
                LayoutInflater.from(this).inflate(R.layout.d_news_comment_item, null);

        if(list != null && root != null) {
            bindParentComment(root);

            list.setOnScrollListener(scrollListener);
            list.addHeaderView(root);

            replyAdapter = new ReplyAdapter(this, R.layout.d_news_comment_reply_item);
            list.setAdapter(replyAdapter);
        }
    }

    /**
     * Empty input sends nothing. The post button stays disabled until postCallback answers.
     */
    private void postReply() {
        ViewGroup baseView = ViewUtils.getContentView(this);
        if(baseView == null) return;

        String text = ViewUtils.getEditTextValue(baseView, R.id.inputComment);
        if(TextUtils.isEmpty(text)) return;

        NewsCommentReplyAddJson.Request request = new NewsCommentReplyAddJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(this);
        request.post_id = replyArgs.postId;
        request.comment_id = String.valueOf(replyArgs.comment.id);
        request.comment = text;

        String urlPath = "/api/news/comments/reply";
        postReplyLoader.post2(urlPath, request.createParams(), null, postCallback);

        LinearLayout button = findViewById(R.id.btnPostComment);
        if(button != null)
            button.setEnabled(false);
    }

    /**
     * Reuses the group layout and holder for the header. The action buttons are made INVISIBLE
     * rather than GONE, so the row keeps its height.
     */
    private void bindParentComment(View root) {
        if(replyArgs == null || replyArgs.comment == null ||
                replyArgs.comment.user == null)
        {
            return;
        }

        CommentAdapter.GroupHolder holder = CommentAdapter.GroupHolder.create2(root);
        if(holder == null) return;

        NewsCommentGetAllJson.Item comment = replyArgs.comment;

        CommentBinder.bindComment(
                this, holder, comment.user.fullname,
                comment.comment, comment.created_date, comment.user.photo,
                comment.user.justified, comment.user.premium);

        holder.buttonsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Filled in by the launching screen: the post the comment belongs to and the parent comment
     * whose replies are shown.
     */
    public static class ReplyArgs {
        public String postId;
        public NewsCommentGetAllJson.Item comment;
    }
}
