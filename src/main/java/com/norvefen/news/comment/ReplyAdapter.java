/*
 * Turns each reply into a row of the reply screen's list. getView inflates the reply layout only
 * when no recycled view is given and keeps a CommentViewHolder in the view's tag. It binds the
 * reply through CommentBinder and hooks the avatar up to the reply's photo click listener.
 */
package com.norvefen.news.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.arema.apps.R;
import com.norvefen.model.restapi.NewsCommentReplyGetJson;
import com.norvefen.util.ConversionUtils;

public class ReplyAdapter extends ArrayAdapter<NewsCommentReplyGetJson.Item> {
    public ReplyAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NewsCommentReplyGetJson.Item reply = getItem(position);
        // A null reply gives a null row; a reply without a user is not checked here and reaches
        // the binder.
        if(reply == null) return null;

        if(view == null) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.d_news_comment_reply_item, parent, false);

            if(view != null) {
                CommentAdapter.CommentViewHolder holder = CommentAdapter.CommentViewHolder.create(view);
                view.setTag(holder);
            }
        }

        if(view != null) {
            CommentAdapter.CommentViewHolder holder =
                    ConversionUtils.castOrNull(CommentAdapter.CommentViewHolder.class, view.getTag());

            if(holder != null){
                CommentBinder.bindComment(
                        getContext(), holder, reply.user.fullname,
                        reply.comment, reply.created_date, reply.user.photo,
                        reply.user.justified, reply.user.premium);

                holder.avatar.setOnClickListener(reply.__onPhotoClickListener);
            }
        }


        return view;
    }
}
