/*
 * Pairs a card type with the server record it shows; the type can be changed so the adapter can
 * promote compact entries in place.
 */
package com.norvefen.news.cards;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.util.ConversionUtils;

public class NewsItem {

    @NonNull
    public ItemType itemType;
    @Nullable
    public Object data;
    public boolean pending;

    public NewsItem(@NonNull ItemType itemType, @Nullable Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Nullable
    public NewsGetJson.Data getData() {
        return ConversionUtils.castOrNull(NewsGetJson.Data.class, data);
    }

    public enum ItemType {
        NONE,
        HEADER,
        NEWS_BIG,
        NEWS_COMPACT,
        POLLING,
        SPONSOR,
        PROMOTED,
        ADMOB,
        TWITTER,
        ;

        /**
         * Cached once because values() returns a new array on each call; the order of the
         * constants fixes each view-type number.
         */
        public final static ItemType[] VALUES = values();

    }

}
