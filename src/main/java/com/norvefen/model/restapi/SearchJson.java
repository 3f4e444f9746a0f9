/*
 * Models the search call: Request's token, paging values and search text become pairs, and
 * Response returns matches as Item entries. Item extends NewsGetJson.Data with a click listener
 * that forwards the clicked item to an optional callback.
 */
package com.norvefen.model.restapi;

import android.util.Pair;
import android.view.View;

import com.norvefen.lib.SingleResultCallback;

import java.util.ArrayList;

public class SearchJson {
    public static final transient String API = "/api/search";

    public static class Response extends RDefault {
        public SearchJson.Item[] news;

        public Response() {
        }
    }

    public static class Request {
        public String access_token;
        /**
         * page and limit are strings sent exactly as set; nothing here parses or range-checks
         * them.
         */
        public String page;
        public String limit;
        public String searchKey;

        public Request() {
        }

        public ArrayList<Pair<String, String>> createParams() {
            ArrayList<Pair<String, String>> params = new ArrayList();
            params.add(new Pair("access_token", this.access_token));
            params.add(new Pair("page", this.page));
            params.add(new Pair("limit", this.limit));
            // The field searchKey goes out under the name search, not searchKey.
            params.add(new Pair("search", this.searchKey));
            return params;
        }
    }

    public static class Item extends NewsGetJson.Data {
        public transient SingleResultCallback<NewsGetJson.Data> __onClickCallback;
        /**
         * On click, invokes __onClickCallback with this item if one is set; with no callback set,
         * a click does nothing. Both fields are transient, so serializers that honour the modifier
         * skip them.
         */
        public transient View.OnClickListener __onItemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (SearchJson.Item.this.__onClickCallback != null) {
                    SearchJson.Item.this.__onClickCallback.onResult(SearchJson.Item.this);
                }

            }
        };

        public Item() {
        }
    }
}
