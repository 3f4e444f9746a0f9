/*
 * Groups the five POST request objects, one per response type, that the news cards and router
 * share, all built with the same context. cancelAll cancels each of them, and the fragment calls
 * it whenever it stops loading.
 */
package com.norvefen.news.cards;

import android.content.Context;

import com.norvefen.api.PostRequest;
import com.norvefen.model.restapi.MatchScheduleGetAllJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.NewsLikeJson;
import com.norvefen.model.restapi.NewsLikeStatusJson;
import com.norvefen.model.restapi.VoteJson;

public class NewsRequests {

    public PostRequest<NewsGetJson.Response, Void> newsGet;
    public PostRequest<MatchScheduleGetAllJson.Response, Void> matchSchedule;
    public PostRequest<NewsLikeJson.Response, Void> newsLike;
    public PostRequest<NewsLikeStatusJson.Response, Void> newsLikeStatus;
    public PostRequest<VoteJson.Response, Void> vote;

    public NewsRequests(Context context) {
        newsGet = new PostRequest<>(context, NewsGetJson.Response.class);
        matchSchedule = new PostRequest<>(context, MatchScheduleGetAllJson.Response.class);
        newsLike = new PostRequest<>(context, NewsLikeJson.Response.class);
        newsLikeStatus = new PostRequest<>(context, NewsLikeStatusJson.Response.class);
        vote = new PostRequest<>(context, VoteJson.Response.class);
    }

    public void cancelAll() {
        newsGet.cancel();
        matchSchedule.cancel();
        newsLike.cancel();
        newsLikeStatus.cancel();
        vote.cancel();
    }

}
