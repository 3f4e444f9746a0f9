/*
 * Drives an expandable list in which each group row is a top-level comment and each child row is
 * one of its replies. getGroupView and getChildView reuse recycled rows, keep a view holder in
 * each row's tag and fill it through CommentBinder; group rows also get like, reply, delete, photo
 * and more-replies listeners that already live on the comment item. Replies are not loaded up
 * front: onGroupExpanded asks the injected replyLoader for them, passing the group position as the
 * request's extra argument. replyLoadedListener gets that position back and swaps the group's
 * children for the loaded array.
 */
package com.norvefen.news.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentGetAllJson;
import com.norvefen.model.restapi.NewsCommentReplyGetJson;
import com.norvefen.ui.GroupedListAdapter;
import com.norvefen.util.ConversionUtils;

/**
 * Group items are read back as NewsCommentGetAllJson.Item through castOrNull, while children are
 * typed as NewsCommentReplyGetJson.Item by the base class parameter.
 */
public class CommentAdapter extends GroupedListAdapter<NewsCommentReplyGetJson.Item> {
    /**
     * Its Integer argument is the group position; it travels with each request and comes back to
     * replyLoadedListener, which needs it to know which group the replies belong to.
     */
    @NonNull
    private PostRequest<NewsCommentReplyGetJson.Item[], Integer> replyLoader;

    public CommentAdapter(@NonNull Context context,
                          @NonNull PostRequest<NewsCommentReplyGetJson.Item[], Integer> replyLoader) {
        super(context);
        this.replyLoader = replyLoader;
    }

    /**
     * Takes every listener from the item itself and creates none, so rebinding a recycled row
     * costs no allocations and the item's listeners stay the same ones.
     */
    private void bindGroupView(Context context, GroupHolder holder, int groupPosition, NewsCommentGetAllJson.Item item) {
        CommentBinder.bindComment(
                context, holder, item.user.fullname,
                item.comment, item.created_date, item.user.photo,
                item.user.justified, item.user.premium);

        // Stores on the item the position it was last bound at.
        item.__curGroupPos = groupPosition;

        holder.replyButton.setOnClickListener(item.__onReplyListener);

        holder.likeButton.setOnClickListener(item.__onLikeListener);
        holder.likeCountView.setText(item.likes);
        holder.avatar.setOnClickListener(item.__onPhotoClickListener);

        Drawable drawable;
        // Only the exact string "1" counts as liked; null, "0" or any other value shows the grey
        // icon and the like label.
        if(!"1".equals(item.is_liked)) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_likes_grey);
            holder.likeButton.setText(context.getString(R.string.like));
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_likes_active);
            holder.likeButton.setText(context.getString(R.string.unlike));
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
        holder.likeCountView.setCompoundDrawables(drawable, null, null, null);

        // Rows are recycled, so the delete controls are hidden and their listener cleared before
        // they are shown again, or a row could keep another comment's delete button.
        holder.dotView.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(null);
        holder.deleteButton.setVisibility(View.GONE);
        // Missing or non-numeric is_mine parses to -1, so only a positive value such as "1" shows
        // the delete button.
        if(ConversionUtils.parseIntOrDefault(item.is_mine, -1) > 0) {
            holder.dotView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(item.__onDeleteListener);
        }

        holder.moreRepliesButton.setOnClickListener(null);
        holder.moreRepliesButton.setVisibility(View.GONE);
        // Example: reply "3" shows the button, while "0", null or "abc" (parsed to -1) leave it
        // hidden with no listener.
        if(ConversionUtils.parseIntOrDefault(item.reply, -1) > 0) {
            holder.moreRepliesButton.setVisibility(View.VISIBLE);
            holder.moreRepliesButton.setOnClickListener(item.__onMoreRepliesListener);
        }

        // The label follows the item's own __isExpanded flag, not the isExpanded argument of
        // getGroupView; with reply "4" the collapsed label ends in "(4)".
        if(item.__isExpanded)
            holder.seeRepliesView.setText("Tutup balasan");
        else
            holder.seeRepliesView.setText("Lihat balasan (" + item.reply + ")");
    }

    /**
     * Runs when a reply request answers. On failure, or with null data, the group keeps whatever
     * children it already had.
     */
    private DetailedCallback<NewsCommentReplyGetJson.Item[], Integer> replyLoadedListener =
            new DetailedCallback<NewsCommentReplyGetJson.Item[], Integer>() {
                @Override
                public void onResult(@NonNull ResultStatus status, NewsCommentReplyGetJson.Item[] data, Integer groupPosition, String message) {
                    if(status == ResultStatus.Success && data != null)
                    {
                        clearChildren(groupPosition);
                        addChildren(groupPosition, data);
                    }
                }
            };

    /**
     * Asks for page "1" with the limit set to the comment's reply count, so one request returns
     * every reply; reply "7" gives limit "7".
     */
    private void loadChildReplies(NewsCommentGetAllJson.Item item, int groupPosition) {
        NewsCommentReplyGetJson.Request request = new NewsCommentReplyGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.comment_id = item.id;
        request.page = "1";
        request.limit = item.reply;

        String urlPath = "/api/news/comments/reply/get";
        replyLoader.post2(urlPath, request.createParams(), groupPosition, replyLoadedListener);
    }

    /**
     * Returning false, together with isChildSelectable returning false, tells the list that rows
     * are not all selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns null for a missing reply or one without a user. A view is inflated only when no
     * recycled one is given, and its holder is made once and kept in the tag.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        NewsCommentReplyGetJson.Item item = getChild(groupPosition, childPosition);
        if(item == null || item.user == null) return null;

        if(convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.d_news_comment_reply_item, parent, false);

            if (convertView != null) {
                CommentViewHolder holder = CommentViewHolder.create(convertView);
                convertView.setTag(holder);
            }
        }

        View view = convertView;
        if(view != null) {
            // castOrNull gives null for a tag of another type, and the row is then returned
            // without being bound.
            CommentViewHolder holder =
                    ConversionUtils.castOrNull(CommentViewHolder.class, view.getTag());

            if(holder != null) {
                CommentBinder.bindComment(
                        context, holder, item.user.fullname,
                        item.comment, item.created_date, item.user.photo,
                        item.user.justified, item.user.premium);
            }
        }

        return view;
    }

    /**
     * The group item is cast to a comment item; when the cast fails or the comment has no user, no
     * row is built and null is returned.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        NewsCommentGetAllJson.Item item = ConversionUtils.castOrNull(
                NewsCommentGetAllJson.Item.class, getGroupItem(groupPosition));

        if(item == null || item.user == null) return null;

        if(convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.d_news_comment_item, parent, false);

            if (convertView != null) {
                GroupHolder holder = GroupHolder.create2(convertView);
                convertView.setTag(holder);
            }
        }

        View view = convertView;
        if(view != null) {
            GroupHolder holder =
                    ConversionUtils.castOrNull(GroupHolder.class, view.getTag());

            if(holder != null) {
                bindGroupView(context, holder, groupPosition, item);
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) { return false; }

    @Override
    public void onGroupCollapsed(int groupPosition) { }

    @Override
    public void onGroupExpanded(int groupPosition) { NewsCommentGetAllJson.Item item =
            ConversionUtils.castOrNull(
                    NewsCommentGetAllJson.Item.class, getGroupItem(groupPosition));

        // Fetch the replies only the first time a group with replies is expanded
        if(item != null) {
            boolean isEmpty = item._children == null || item._children.isEmpty();
            // Missing or non-numeric reply counts parse to -1 and never load. With reply "2" and
            // no children a load starts, but once replies have been added, expanding again finds
            // children and sends nothing.
            int replyCount = ConversionUtils.parseIntOrDefault(item.reply, -1);
            if(isEmpty && replyCount > 0)
                loadChildReplies(item, groupPosition);
        }
    }

    /**
     * Holds the avatar, badge, name, text and time views that comment and reply rows share; create
     * looks them up once so rebinding a row needs no further findViewById calls.
     */
    public static class CommentViewHolder {
        public ImageView avatar;
        public ImageView statusIcon;
        public TextView nameView;
        public TextView commentView;
        public TextView timeView;

        public static CommentViewHolder create(View root) {
            CommentViewHolder holder = new CommentViewHolder();
            holder.bindViews(root);

            return holder;
        }

        public void bindViews(View view) {
            avatar = view.findViewById(R.id.imgProfile);
            statusIcon = view.findViewById(R.id.imgStatusIcon);
            nameView = view.findViewById(R.id.txtTitle);
            commentView = view.findViewById(R.id.txtComment);
            timeView = view.findViewById(R.id.txtElapsedTime);
        }
    }

    /**
     * Adds the action views found only in the top-level comment layout. Its bindViews calls the
     * base version first, so one lookup pass fills both sets of fields.
     */
    public static class GroupHolder extends CommentViewHolder {
        public TextView replyButton;
        public TextView likeButton;
        public TextView likeCountView;
        public TextView dotView;
        public TextView deleteButton;
        public LinearLayout buttonsLayout;
        public LinearLayout moreRepliesButton;
        public TextView seeRepliesView;

        /**
         * Builds a GroupHolder rather than the base holder, so the overriding bindViews runs and
         * the action fields are filled as well.
         */
        public static GroupHolder create2(View root) {
            GroupHolder holder = new GroupHolder();
            holder.bindViews(root);

            return holder;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);

            replyButton = view.findViewById(R.id.btnReplyComment);
            likeButton = view.findViewById(R.id.btnLikeComment);
            likeCountView = view.findViewById(R.id.txtTotalLikeComment);
            deleteButton = view.findViewById(R.id.btnDeleteComment);
            dotView = view.findViewById(R.id.txtDot);
            buttonsLayout = view.findViewById(R.id.layoutCommentButtons);
            moreRepliesButton = view.findViewById(R.id.btnMoreReplies);
            seeRepliesView = view.findViewById(R.id.btnSeeReplies);
        }
    }
}
