/*
 * Implements the shared behaviour of a news card: it shows a post's title, image, like and comment
 * counts and age, and reacts to taps. Subclasses only choose the layout through createView, which
 * the constructor calls before it looks up the common view ids. After bind attaches the hosting
 * fragment and request clients, each setListItem draws the item's data at once. It then asks the
 * server for the like status and, if the item was marked pending, for fresh post data. The
 * callbacks write results back into both the card's data and the list item, then redraw.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.NewsLikeJson;
import com.norvefen.model.restapi.NewsLikeStatusJson;
import com.norvefen.news.comment.NewsComment;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.ShareUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

import java.lang.ref.WeakReference;

public abstract class NewsItemView extends FrameLayout {
    private NewsRequests apiClients;
    /**
     * Held weakly so a card kept by the list does not keep a finished fragment alive; each use
     * checks that it still resolves.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * The list entry being shown; callbacks store updated data back into it, so a later rebind of
     * the same entry starts from the fresh values.
     */
    private NewsItem listItem;
    /**
     * The working copy of the entry's data that bindData draws from and that requests take the
     * post id from.
     */
    private NewsGetJson.Data newsData;
    private ImageView titleImage, likeIcon;
    private TextView title, likes, comments, time;

    /**
     * Called from the constructor, so implementations run before their own fields are set up, and
     * the returned view must contain every id looked up in findViews.
     */
    protected abstract @NonNull View createView(@NonNull Context context);

    public NewsItemView(@NonNull Context context) {
        super(context);
        findViews(context);
    }

    private void findViews(@NonNull Context context) {
        View v = createView(context);
        titleImage = ConversionUtils.castOrThrow(ImageView.class, v.findViewById(R.id.imgNews));
        likeIcon = ConversionUtils.castOrThrow(ImageView.class, v.findViewById(R.id.imgLike));
        title = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtNewsTitle));
        likes = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtNumOfLikes));
        comments = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtNumOfComments));
        time = ConversionUtils.castOrThrow(TextView.class, v.findViewById(R.id.txtElapsedTime));
        ViewUtils.setClickListener(v, R.id.layoutItem, getMainItemAreaClickListener());
        ViewUtils.setClickListener(v, R.id.btnLike, getBtnLikeListener());
        ViewUtils.setClickListener(v, R.id.btnComment, getBtnCommentListener());
        ViewUtils.setClickListener(v, R.id.btnShare, getBtnShareListener());
    }

    public void bind(@NonNull final Fragment fragment, @NonNull final NewsRequests apiClients) {
        fragmentRef = new WeakReference<>(fragment);
        this.apiClients = apiClients;
    }

    /**
     * Views are filled here from the item's data, and again when one of the request callbacks succeeds.
     */
    public void setListItem(@NonNull final NewsItem listItem) {
        this.listItem = listItem;
        newsData = listItem.getData();
        bindData();

        // If marked as pending, fetch news detail
        if (listItem.pending) {
            listItem.pending = false;
            requestNews();
        }

        // Fetch like status
        requestLikeStatus();
    }

    private void openDetails() {
        if (fragmentRef != null && newsData != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                NewsDetails.NewsDetailsArgs intentArgs = new NewsDetails.NewsDetailsArgs();
                intentArgs.data = newsData;
                // Opened for result from the fragment, so the fragment receives the outcome under
                // NewsDetails.requestCode.
                ActivityHelper.openActivityFromFragmentWithExtraForResult(
                        fragment, NewsDetails.class, NewsDetails.extraKey, intentArgs, NewsDetails.requestCode);
            }
        }
    }

    private void openComments() {
        if (fragmentRef != null && newsData != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                NewsComment.PostHolder postHolder = new NewsComment.PostHolder();
                postHolder.post = newsData;

                ActivityHelper.openActivityFromFragmentWithExtraForResult(
                        fragment, NewsComment.class, NewsComment.postExtraKey, postHolder, NewsComment.requestCode);
            }
        }
    }

    private void share() {
        if (fragmentRef != null && newsData != null) {
            final Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                share(fragment.getContext(), newsData);
            }
        }
    }

    /**
     * Shares a post, as the card and the article screen do, and reports the share point.
     */
    public static void share(final Context context, NewsGetJson.Data newsData) {
        // Layout: nickname, blank line, the title followed directly by share_text (which
        // opens with its own blank line), blank line, then the trailer.
        String shareText = context.getString(R.string.app_nickname) + "\r\n" +
                "\r\n" +
                newsData.title_text +
                context.getString(R.string.share_text) + "\r\n" +
                "\r\n" +
                "Powered by Brightline";
        // The share point is reported whatever Boolean the callback delivers, because onResult
        // ignores its value.
        ShareUtils.shareToAllowedApps(context, shareText, null, null,
                new SingleResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        ShareUtils.reportSharePoint(context);
                    }
                });
    }

    private void bindData() {
        if (newsData != null) {
            title.setText(newsData.title_text);

            // Each count is followed by the lowercased resource word; for example, 12 and a
            // "Likes" string give "12 likes".
            String likeString = newsData.like + " " + getContext().getString(R.string.likes).toLowerCase();
            String commentString = newsData.comments + " " + getContext().getString(R.string.comments).toLowerCase();
            likes.setText(likeString);
            comments.setText(commentString);

            // A negative parse result marks an unreadable date and leaves the time text empty;
            // otherwise the age is shown relative to now, in whole minutes with abbreviated units.
            Long lTime = DateUtils2.parseMillis(newsData.created_date);
            CharSequence relativeTime = "";
            if (lTime >= 0) {
                relativeTime = android.text.format.DateUtils.getRelativeTimeSpanString(lTime, DateUtils2.now(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            }
            time.setText(relativeTime);

            // Without an image path the placeholder is set directly; with one, the placeholder
            // shows until the download finishes, and nothing loads if no server base URL is
            // configured.
            if (!TextUtils.isEmpty(newsData.title_image)) {
                titleImage.setVisibility(View.VISIBLE);
                String baseUrlWithPort = ServerConfig.getBaseUrlWithPort(getContext());
                if (!TextUtils.isEmpty(baseUrlWithPort)) {
                    String photoUrl = UrlUtils.joinPath(baseUrlWithPort, newsData.title_image);
                    ImageUtils.loadImageUrlWithPlaceholder(getContext(), photoUrl, titleImage, R.drawable.bg_news_item_placeholder);
                }
            } else {
                titleImage.setImageResource(R.drawable.bg_news_item_placeholder);
            }

            // Default icon for items not liked
            likeIcon.setImageResource(R.drawable.ic_love_black_24dp);

            // Liked items use the primary-colour icon
            if (newsData.__isLiked > 0) {
                likeIcon.setImageResource(R.drawable.ic_love_primary_color);
            }
        }
    }

    private void requestLikeStatus() {
        // Skipped until bind and setListItem have both run.
        if (apiClients != null && newsData != null) {
            NewsLikeStatusJson.Request request = new NewsLikeStatusJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(getContext());
            request.post_id = newsData.id;

            apiClients.newsLikeStatus.send("/api/news/like/status", request.createParams(), null, likeStatusCallback);
        }
    }

    private void toggleLike() {
        if (apiClients != null && newsData != null) {
            NewsLikeJson.Request request = new NewsLikeJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(getContext());
            request.post_id = newsData.id;

            // The request carries only the token and post id; likeCallback then reloads both the
            // post and its like status, so the counts and icon shown come from the server rather
            // than being changed locally.
            apiClients.newsLike.send("/api/news/like", request.createParams(), null, likeCallback);
        }
    }

    private void requestNews() {
        if (apiClients != null && newsData != null) {
            NewsGetJson.Request request = new NewsGetJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(getContext());
            request.post_id = newsData.id;

            apiClients.newsGet.send("/api/news/get", request.createParams(), null, newsCallback);
        }
    }

    private DetailedCallback<NewsLikeStatusJson.Response, Void> likeStatusCallback = new DetailedCallback<NewsLikeStatusJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsLikeStatusJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                // A reply that arrives before the card has an entry is ignored.
                if (newsData != null && listItem != null) {
                    // The server's like field is parsed as an integer; bindData treats any value
                    // above zero as liked.
                    newsData.__isLiked = Integer.parseInt(result.like);
                    listItem.data = newsData;
                    bindData();
                }
            }
        }
    };

    private DetailedCallback<NewsLikeJson.Response, Void> likeCallback = new DetailedCallback<NewsLikeJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsLikeJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                requestNews();
                requestLikeStatus();
            }
        }
    };

    private DetailedCallback<NewsGetJson.Response, Void> newsCallback = new DetailedCallback<NewsGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, NewsGetJson.Response result, Void cache, String message) {
            if (status == ResultStatus.Success && result != null && "OK".equals(result.status)) {
                // The id check drops a reply for a post the card no longer shows, since the same
                // card can be rebound to another entry while the request is in flight.
                if (result.data != null && newsData != null && listItem != null
                        && TextUtils.equals(result.data.id, newsData.id)) {
                    // Keep the like status known before the refresh
                    int likeStatus = newsData.__isLiked;

                    newsData = result.data;
                    // Without this, the liked flag in the fetched data would decide the icon until
                    // the next like-status reply.
                    newsData.__isLiked = likeStatus;
                    listItem.data = newsData;
                    bindData();
                }
            }
        }
    };

    private View.OnClickListener getMainItemAreaClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails();

                // Mark item as pending
                if (listItem != null) {
                    // Set after opening, so the next time this entry is bound the card fetches the
                    // post again and shows updated counts.
                    listItem.pending = true;
                }
            }
        };
    }

    private View.OnClickListener getBtnLikeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        };
    }

    private View.OnClickListener getBtnCommentListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();

                // Mark item as pending
                if (listItem != null) {
                    // Same marking as the main area tap, so returning to the list after commenting
                    // leads to a refetch when the entry is rebound.
                    listItem.pending = true;
                }
            }
        };
    }

    private View.OnClickListener getBtnShareListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        };
    }
}
