/*
 * Shows the comments of one news post as an expandable list, with a header holding the post's like
 * and comment counts, and lets the user page through, refresh, post, delete and like comments or
 * open a reply screen. onCreate builds one PostRequest per endpoint, sets up the list and
 * pull-to-refresh, restores CommentState and asks for the first page. Each server answer arrives
 * in a DetailedCallback field that updates the adapter, the header or the toolbar. commentCount
 * and loadingMore together decide which page is asked for and whether the result replaces or
 * extends the list. showComments gives every loaded item the callbacks for its row actions.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentAddJson;
import com.norvefen.model.restapi.NewsCommentDeleteJson;
import com.norvefen.model.restapi.NewsCommentGetAllJson;
import com.norvefen.model.restapi.NewsCommentGetJson;
import com.norvefen.model.restapi.NewsCommentLikeJson;
import com.norvefen.model.restapi.NewsCommentLikeStatusJson;
import com.norvefen.model.restapi.NewsCommentReplyGetJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.NewsLikeJson;
import com.norvefen.news.detail.NewsProfileImage;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class NewsComment extends FragmentActivity {
    /**
     * Intent extra key under which the caller passes a PostHolder; onCreate reads it back with the
     * same key.
     */
    public static final String postExtraKey = NewsComment.class.getName() + "1";
    public static final int requestCode = ActivityHelper.classTagKey(NewsComment.class, "2");

    /**
     * Wrapper passed as the intent extra. postCallback replaces its post in place after a reload,
     * so later requests use the fresh post.
     */
    public static class PostHolder {
        public NewsGetJson.Data post;
    }

    private View headerView;
    private ExpandableListView listView;
    private SwipeRefresh swipeRefresh;
    private CommentAdapter adapter;

    private PostRequest<NewsCommentGetAllJson.Item[], Void> commentsRequest;
    private PostRequest<NewsCommentAddJson.Response, Void> addRequest;
    private PostRequest<NewsCommentDeleteJson.Response, Void> deleteRequest;
    private PostRequest<NewsGetJson.Response, Void> postRequest;
    private PostRequest<NewsCommentReplyGetJson.Item[], Integer> replyRequest;
    private NewsCommentGetAllJson.Item[] comments;
    /**
     * Number of groups now in the adapter. loadComments turns it into a page number, and
     * addCallback resets it to 0 to start again from page 1.
     */
    private int commentCount = 0;
    private PostHolder postHolder;
    /**
     * True while a scroll-triggered load is pending, so showComments appends the batch instead of
     * clearing the list first.
     */
    private boolean loadingMore;
    /**
     * Set by the first comments callback of any status and never cleared. It lets onPause tell
     * whether the first load is still pending.
     */
    private boolean commentsArrived;
    private boolean loadCancelled;
    /**
     * Survives recreation as JSON under stateKey: the comment whose reply screen was opened, and
     * the position and id of a pending delete.
     */
    private CommentState state;
    private static final String stateKey = NewsComment.class.getName() + "cStateKey";
    private PostRequest<NewsCommentGetJson.Response, NewsCommentGetAllJson.Item> commentRequest;
    private PostRequest<NewsCommentLikeJson.Response, NewsCommentGetAllJson.Item> likeRequest;
    private PostRequest<NewsLikeJson.Response, Void> postLikeRequest;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // CommentState is stored through Gson because its item field is a model object, not a
        // Bundle type.
        outState.putString(stateKey, new Gson().toJson(this.state));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_news_comments_view);
        AppUtils.lockOrientation(this);

        //rest api's
        postLikeRequest = new PostRequest<>(this, NewsLikeJson.Response.class);
        // Requests must exist before setupList, because the adapter receives replyRequest at
        // construction.
        commentsRequest = new PostRequest<>(this, NewsCommentGetAllJson.Item[].class);
        addRequest = new PostRequest<>(this, NewsCommentAddJson.Response.class);
        deleteRequest = new PostRequest<>(this, NewsCommentDeleteJson.Response.class);
        postRequest = new PostRequest<>(this, NewsGetJson.Response.class);
        replyRequest = new PostRequest<>(this, NewsCommentReplyGetJson.Item[].class);
        commentRequest = new PostRequest<>(this, NewsCommentGetJson.Response.class);
        likeRequest = new PostRequest<>(this, NewsCommentLikeJson.Response.class);
        likeStatusRequest = new PostRequest<>(this, NewsCommentLikeStatusJson.Response.class);

        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            ViewUtils.setClickListener(root, R.id.btnPostComment, postClickListener);

            // <editor-fold desc="state">
            postHolder = ActivityHelper.getExtra(this, postExtraKey, PostHolder.class);
            setupList();

            swipeRefresh = ConversionUtils.castOrNull(SwipeRefresh.class, root.findViewById(R.id.swipeRefreshComments));
            setupRefresh();

            // A saved state replaces the fresh one. If none was saved, or it parses to null, an
            // empty CommentState is used.
            if (savedInstanceState != null) {
                this.state = new Gson().fromJson(savedInstanceState.getString(stateKey), CommentState.class);
            }
            if (this.state == null) {
                this.state = new CommentState();
            }
            // </editor-fold>

            loadComments(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the reply screen reloads only the comment it was opened for, which
        // replyCallback stored in state, so that row's reply count is updated.
        if (requestCode == NewsCommentReply.REQUEST_ID) {
            if (this.state.comment != null) {
                loadComment(this.state.comment);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pending requests are cancelled and the spinner stopped, so no callback updates the screen
     * while it is paused. A first comments load that had not answered yet is sent again in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        this.postLikeRequest.cancel();
        this.commentsRequest.cancel();
        this.addRequest.cancel();
        this.deleteRequest.cancel();
        this.postRequest.cancel();
        this.replyRequest.cancel();
        this.commentRequest.cancel();
        // True only if no comments callback ever ran, meaning the first load was cancelled above
        // and onResume must send it again.
        this.loadCancelled = !this.commentsArrived;

        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.loadCancelled) {
            this.loadCancelled = false;
            loadComments(false);
        }
    }

    /**
     * Filled by replyCallback and deleteCallback before an asynchronous step (another activity or
     * a confirmation dialog), so the later callback knows which comment it concerns.
     */
    private class CommentState {
        public NewsCommentGetAllJson.Item comment;
        public int groupPos;
        public String commentId;
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (postHolder != null) {
                postComment();
            }
        }
    };

    /**
     * Writes each count followed by the lower-cased label string, e.g. a like value of 5 gives "5
     * " plus the likes text. Used for the list header.
     */
    public static void bindStats(View root, NewsGetJson.Data post) {
        ViewUtils.setText(root, R.id.txtNumOfLikes, post.like + " " + root.getContext().getString(R.string.likes).toLowerCase());
        ViewUtils.setText(root, R.id.txtNumOfComments, post.comments + " " + root.getContext().getString(R.string.comments).toLowerCase());
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is SCROLL_STATE_IDLE. Once scrolling stops with the last row visible
            // (getCount includes the header), the next page is requested and appended.
            if (scrollState == 0) {
                if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                    loadingMore = true;
                    loadComments(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private DetailedCallback<NewsCommentGetAllJson.Item[], Void> commentsCallback = new DetailedCallback<NewsCommentGetAllJson.Item[], Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentGetAllJson.Item[] data, Void param, String message) {
            // Set for failures too, so onPause no longer treats the first load as pending. The
            // spinner is stopped on both paths.
            commentsArrived = true;
            if (status == ResultStatus.Success && data != null) {
                comments = data;
                showComments();
            } else {
                DialogHelper.showError(NewsComment.this, ViewUtils.getContentView(NewsComment.this), message);
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    private void setupList() {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {

            this.listView = ConversionUtils.castOrNull(ExpandableListView.class, root.findViewById(R.id.xlvComments));
            if (this.listView != null) {
                addHeader(listView);
                // The header is inflated and bound before being added, and it is added before
                // setAdapter, which older ListView versions require.
                listView.addHeaderView(headerView);
                listView.setEmptyView(findViewById(R.id.emptyView));

                listView.setOnScrollListener(scrollListener);
                listView.setGroupIndicator(null);
                this.adapter = new CommentAdapter(this, this.replyRequest);
                this.listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Inflating with the list as parent but attachToRoot false gives the header the list's layout
     * params without attaching it. Attaching is left to addHeaderView.
     */
    private void addHeader(ViewGroup listView) {
        this.headerView = getLayoutInflater().inflate(R.layout.d_news_comment_header, listView, false);
        bindPost();
    }

    /**
     * Does nothing until the header exists and a post is known. postCallback calls it again to
     * show reloaded counts.
     */
    private void bindPost() {
        if (this.headerView != null) {
            if (this.postHolder != null && this.postHolder.post != null) {
                NewsComment.bindStats(this.headerView, this.postHolder.post);
                bindTitle(this.postHolder.post);
            }
        }
    }

    private void showComments() {
        if (this.comments != null) {
            // A first load, refresh or reload after posting replaces all groups. A scroll load
            // keeps them and appends this batch.
            if (!this.loadingMore) {
                this.adapter.clearGroups();
            }
            this.loadingMore = false;
            this.adapter.addGroups(this.comments);

            // Items come fresh from the server without handlers, so every batch has its row
            // callbacks attached and starts collapsed.
            for (NewsCommentGetAllJson.Item comment : this.comments) {
                comment.__isExpanded = false;
                comment.__onReplyCallback = this.replyCallback;
                comment.__onLikeCallback = this.likeCallback;
                comment.__onDeleteCallback = this.deleteCallback;
                comment.__onMoreRepliesCallback = this.photoCallback;
                comment.__onPhotoClickCallback = this.photoClickCallback;
            }

            // Taken from the adapter rather than the batch size, so it counts every page loaded so
            // far.
            this.commentCount = this.adapter.getGroupCount();
            this.adapter.notifyDataChanged();
        }
    }

    private void postComment() {
        ViewGroup root = ViewUtils.getContentView(this);
        if (root != null) {
            String commentText = ViewUtils.getEditTextValue(root, R.id.inputComment);

            // Empty input sends nothing and leaves the button enabled.
            if (!TextUtils.isEmpty(commentText)) {

                NewsCommentAddJson.Request req = new NewsCommentAddJson.Request();
                req.access_token = LoginJson.Response.getAccessToken(this);
                req.post_id = this.postHolder.post.id;
                req.comment = commentText;
                this.addRequest.post2("/api/news/comments/add", req.createParams(), null, addCallback);

                LinearLayout btnPostComment = (LinearLayout) findViewById(R.id.btnPostComment);
                if (btnPostComment != null) {
                    // Disabled while the add request runs so repeated taps do not post the same
                    // text twice. addCallback enables it again.
                    btnPostComment.setEnabled(false);
                }
            }
        }
    }

    private SingleResultCallback<NewsCommentGetAllJson.Item> replyCallback = new SingleResultCallback<NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(NewsCommentGetAllJson.Item data) {
            // Kept in state so onActivityResult can reload this comment after the reply screen
            // closes. The group is collapsed and flagged to match.
            state.comment = data;
            data.__isExpanded = false;
            listView.collapseGroup(adapter.indexOfGroup(data));

            NewsCommentReply.ReplyArgs replyArgs = new NewsCommentReply.ReplyArgs();
            replyArgs.postId = postHolder.post.id;
            replyArgs.comment = data;

            ActivityHelper.openActivityWithExtraForResult(NewsComment.this, NewsCommentReply.class,
                    NewsCommentReply.EXTRA_ARGS_KEY, replyArgs, NewsCommentReply.REQUEST_ID);
        }
    };

    private SingleResultCallback<NewsCommentGetAllJson.Item> likeCallback = new SingleResultCallback<NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(NewsCommentGetAllJson.Item data) {
            likeComment(data);
        }
    };

    private SingleResultCallback<NewsCommentGetAllJson.Item> deleteCallback = new SingleResultCallback<NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(NewsCommentGetAllJson.Item data) {
            // Position and id are saved before the dialog opens, because the confirmation answer
            // arrives later through deleteConfirmCallback.
            state.groupPos = data.__curGroupPos;
            state.commentId = data.id;

            DialogHelper.showConfirmation(NewsComment.this,
                    getString(R.string.confirmation),
                    getString(R.string.delete) + " " + getString(R.string.comment).toLowerCase() + "?",
                    deleteConfirmCallback);
        }
    };

    private SingleResultCallback<Boolean> deleteConfirmCallback = new SingleResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean data) {
            // Only a true answer sends the delete. Any other answer leaves the saved position and
            // id in state until the next delete sets them again.
            if (data) {
                deleteComment();
            }
        }
    };

    private void deleteComment() {
        NewsCommentDeleteJson.Request req = new NewsCommentDeleteJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(this);
        req.comment_id = this.state.commentId;

        deleteRequest.post2("/api/news/comments/delete", req.createParams(), null, deleteResultCallback);
    }

    private DetailedCallback<NewsCommentAddJson.Response, Void> addCallback = new DetailedCallback<NewsCommentAddJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentAddJson.Response data, Void param, String message) {
            // Success needs transport success, a body and a status of "OK". After that the input
            // is cleared, the post is reloaded for fresh counts, and paging is reset so page 1
            // replaces the list.
            if (status == ResultStatus.Success && data != null && "OK".equals(data.status)) {
                ViewGroup root = ViewUtils.getContentView(NewsComment.this);
                if (root == null)
                    return;
                // clear input
                ViewUtils.setEditText(root, R.id.inputComment, "");
                reloadPost();
                commentCount = 0;
                loadingMore = false;
                loadComments(false);
            } else {
                // When the transport worked but the server refused, the server's own message
                // replaces the transport message in the dialog.
                if (status == ResultStatus.Success) {
                    message = data != null ? data.message : null;
                }
                DialogHelper.showMessage(NewsComment.this, ViewUtils.getContentView(NewsComment.this), "Gagal mem-post komentar. " + message);
            }

            LinearLayout btnPostComment = (LinearLayout) findViewById(R.id.btnPostComment);
            if (btnPostComment != null) {
                btnPostComment.setEnabled(true);
            }
        }
    };

    private DetailedCallback<NewsGetJson.Response, Void> postCallback = new DetailedCallback<NewsGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsGetJson.Response data, Void param, String message) {
            // The reloaded post replaces the holder's copy, then the header stats and toolbar
            // title are rebound from it.
            if (status == ResultStatus.Success && data != null && "OK".equals(data.status) && data.data != null) {
                postHolder.post = data.data;
                bindPost();
            } else {
                DialogHelper.showError(NewsComment.this, ViewUtils.getContentView(NewsComment.this), message);
            }
        }
    };

    private DetailedCallback<NewsCommentDeleteJson.Response, Void> deleteResultCallback = new DetailedCallback<NewsCommentDeleteJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentDeleteJson.Response data, Void param, String message) {
            if (status == ResultStatus.Success && data != null && "OK".equals(data.status)) {
                // Removes the group by the position saved in deleteCallback, then reloads the post
                // so the header comment count follows.
                adapter.removeGroup(state.groupPos);
                reloadPost();
            } else {
                if (status == ResultStatus.Success) {
                    message = data != null ? data.message : null;
                }
                DialogHelper.showMessage(NewsComment.this, ViewUtils.getContentView(NewsComment.this), "Gagal menghapus komentar. " + message);
            }
            // Cleared on both paths so a later delete never reuses this id or position.
            state.commentId = null;
            state.groupPos = -1;
        }
    };

    /**
     * Toggles the item's group between expanded and collapsed at its current position, then flips
     * the item's flag to match.
     */
    private SingleResultCallback<NewsCommentGetAllJson.Item> photoCallback = new SingleResultCallback<NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(NewsCommentGetAllJson.Item data) {
            if (listView != null) {
                if (data.__isExpanded) {
                    listView.collapseGroup(data.__curGroupPos);
                } else {
                    listView.expandGroup(data.__curGroupPos);
                }
                data.__isExpanded = !data.__isExpanded;
            }
        }
    };

    /**
     * Fetches the post again by id. postCallback rebinds the header and title from the answer.
     */
    private void reloadPost() {
        NewsGetJson.Request req = new NewsGetJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(this);
        req.post_id = this.postHolder.post.id;
        postRequest.post2("/api/news/get", req.createParams(), null, postCallback);
    }

    /**
     * Also wires the toolbar's navigation icon to finish this screen. The title is the comment
     * count followed by the comments label.
     */
    public void bindTitle(NewsGetJson.Data post) {
        Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, this.findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backListener);
            ViewUtils.setText(toolbar, R.id.txtTitle, String.format("%s %s", post.comments, getString(R.string.comments)));
        }
    }

    private void setupRefresh() {
        if (this.swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                // The swipe widget shows its own spinner, so the refresh passes true and
                // loadComments skips setRefreshing. Clearing loadingMore makes the result replace
                // the list.
                @Override public void onRefresh() {
                    loadingMore = false;
                    loadComments(true);
                }
            });
        }
    }

    private void loadComments(boolean refreshAll) {
        // Cancels any load in flight so only the newest request's callback updates the list.
        this.commentsRequest.cancel();
        if (postHolder != null) {
            if (!refreshAll && this.swipeRefresh != null) {
                this.swipeRefresh.setRefreshing(true);
            }
            this.comments = null;

            NewsCommentGetAllJson.Request req = new NewsCommentGetAllJson.Request();
            req.access_token = LoginJson.Response.getAccessToken(this);
            req.post_id = postHolder.post.id;

            // a refresh reloads all pages loaded so far in a single request
            int page = (int) Math.ceil((double) this.commentCount / 15d);
            if (refreshAll) {
                page = page == 0 ? 1 : page;
                req.page = "1";
                req.limit = String.valueOf(15 * page);
            } else {
                req.page = String.valueOf(page + 1);
                req.limit = String.valueOf(15);
            }
            this.commentsRequest.post2("/api/news/comments", req.createParams(), null, commentsCallback);
        }
    }

    private void likeComment(NewsCommentGetAllJson.Item data) {
        NewsCommentLikeJson.Request req = new NewsCommentLikeJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(this);
        req.comment_id = data.id;
        // The item rides along as the request parameter, so the result callbacks know which
        // comment was liked.
        this.likeRequest.post2("/api/news/comment/like", req.createParams(), data, likeResultCallback);
    }

    private DetailedCallback<NewsCommentLikeJson.Response, NewsCommentGetAllJson.Item> likeResultCallback = new DetailedCallback<NewsCommentLikeJson.Response, NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentLikeJson.Response data, NewsCommentGetAllJson.Item param, String message) {
            // A successful like is followed by a status request for the new like count and liked
            // flag. Failures show nothing.
            if (status == ResultStatus.Success && data != null && "OK".equals(data.status)) {
                loadLikeStatus(param);
            }
        }
    };

    private void loadLikeStatus(NewsCommentGetAllJson.Item data) {
        NewsCommentLikeStatusJson.Request req = new NewsCommentLikeStatusJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(NewsComment.this);
        req.comment_id = data.id;
        likeStatusRequest.post2("/api/news/comment/like/status", req.createParams(), data, likeStatusCallback);
    }

    private PostRequest<NewsCommentLikeStatusJson.Response, NewsCommentGetAllJson.Item> likeStatusRequest;
    private DetailedCallback<NewsCommentLikeStatusJson.Response, NewsCommentGetAllJson.Item> likeStatusCallback = new DetailedCallback<NewsCommentLikeStatusJson.Response, NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentLikeStatusJson.Response data, NewsCommentGetAllJson.Item param, String message) {
            if (status == ResultStatus.Success && data != null && "OK".equals(data.status)) {
                updateLikes(param, data.likes, data.is_liked);
            }
        }
    };

    private void updateLikes(NewsCommentGetAllJson.Item data, String likes, String is_liked) {
        // The item may have left the adapter since the request was sent, for example after a
        // delete or reload. Then indexOfGroup is below 0 and nothing changes.
        int groupPos = this.adapter.indexOfGroup(data);
        if (groupPos >= 0) {
            data.likes = likes;
            data.is_liked = is_liked;
            // Only this group's row is redrawn, using the updated likes and is_liked fields.
            ViewUtils.refreshGroupView(this.listView, groupPos, true, this.adapter);
        }
    }

    /**
     * Fetches a single comment by id, passing the item on so commentCallback can update it in
     * place.
     */
    private void loadComment(NewsCommentGetAllJson.Item data) {
        NewsCommentGetJson.Request req = new NewsCommentGetJson.Request();
        req.access_token = LoginJson.Response.getAccessToken(NewsComment.this);
        req.comment_id = data.id;
        this.commentRequest.post2("/api/news/comments/get", req.createParams(), data, commentCallback);
    }

    private DetailedCallback<NewsCommentGetJson.Response, NewsCommentGetAllJson.Item> commentCallback = new DetailedCallback<NewsCommentGetJson.Response, NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsCommentGetJson.Response data, NewsCommentGetAllJson.Item param, String message) {
            // Unlike the other callbacks, this one checks for a data body instead of an "OK"
            // status.
            if (status == ResultStatus.Success && data != null && data.data != null) {
                updateReply(param, data.data.reply);
            } else {
                DialogHelper.showError(NewsComment.this, ViewUtils.getContentView(NewsComment.this), message);
            }
        }
    };

    /**
     * Sets the new reply value and drops the child rows the item holds, so the group stops showing
     * its previous replies. Skipped if the item is no longer in the adapter.
     */
    private void updateReply(NewsCommentGetAllJson.Item data, String reply) {
        int groupPos = this.adapter.indexOfGroup(data);
        if (groupPos >= 0) {
            data.reply = reply;
            if (data._children != null) {
                data._children.clear();
            }
            ViewUtils.refreshGroupView(this.listView, groupPos, true, this.adapter);
        }
    }

    private SingleResultCallback<NewsCommentGetAllJson.Item> photoClickCallback = new SingleResultCallback<NewsCommentGetAllJson.Item>() {
        @Override
        public void onResult(NewsCommentGetAllJson.Item data) {
            // Opens the profile image screen only when the comment has a user with a non-empty
            // photo path.
            if (data != null && data.user != null && data.user.photo != null && !TextUtils.isEmpty(data.user.photo)) {
                Intent intent = new Intent(NewsComment.this, NewsProfileImage.class);
                // Every "/public" in the path is removed, e.g. "/public/img/a.jpg" becomes
                // "/img/a.jpg".
                intent.putExtra("image_url", data.user.photo.replace("/public", ""));
                startActivity(intent);
            }
        }
    };
}
