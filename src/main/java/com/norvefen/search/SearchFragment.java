/*
 * Runs a live news search tab. Every change to the keyword field clears the list, cancels the
 * pending request and posts a new search for up to five results. searchCallback feeds showResults
 * or clearResults, and each hit is rendered as a row built in code that can open NewsDetails.
 * Hiding the tab hides the keyboard and cancels the search. onActivityCreated must run first,
 * because it creates the loader and binds the views that the result methods touch; the text
 * watcher is attached only after that.
 */
package com.norvefen.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsGetJson;
import com.norvefen.model.restapi.SearchJson;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.ui.opensans.EditTextOSL;
import com.norvefen.ui.roboto.TextViewRL;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class SearchFragment extends LazyFragment {
    private EditTextOSL keywordInput;
    private LinearLayout newsLayout;
    private RelativeLayout moreNewsLayout;
    private TextViewRL newsTitle;

    /**
     * Created once in onActivityCreated and reused for every query, so that cancel reaches the
     * previous request.
     */
    private PostRequest<SearchJson.Response, Void> searchLoader;

    private DetailedCallback<SearchJson.Response, Void> searchCallback = new DetailedCallback<SearchJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, SearchJson.Response response, Void payload, String message) {
            // Any failure or non-OK status empties the list instead of leaving stale rows from the
            // last query.
            if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
                showResults(response);
            } else {
                clearResults();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every edit, deletions included, so clearing the field still sends a search,
            // with an empty key.
            searchNews(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private SingleResultCallback<NewsGetJson.Data> newsClickListener = new SingleResultCallback<NewsGetJson.Data>() {
        @Override
        public void onResult(NewsGetJson.Data data) {
            // The tapped item's data is handed to NewsDetails as its argument object.
            NewsDetails.NewsDetailsArgs args = new NewsDetails.NewsDetailsArgs();
            args.data = data;

            ActivityHelper.openActivityFromFragmentWithExtraForResult(SearchFragment.this, NewsDetails.class, NewsDetails.extraKey, args, NewsDetails.requestCode);
        }
    };

    /**
     * The row is a vertical root holding a horizontal line, which contains the image and a
     * title/description column, followed by a separator view.
     */
    private View createNewsItemView(SearchJson.Item item) {
        LinearLayout root = new LinearLayout((getActivity()));
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout((getActivity()));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout infoLayout = new LinearLayout((getActivity()));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView img = new ImageView(getActivity());
        TextViewRL titleText = new TextViewRL(getActivity());
        TextViewRL descText = new TextViewRL(getActivity());
        View shimSeparator = new View(getActivity());
        // Children are added before their params are touched: addView on a LinearLayout gives each
        // child LinearLayout.LayoutParams, which the getLayoutParams calls and casts below depend
        // on.
        infoLayout.addView(titleText);
        infoLayout.addView(descText);
        layout.addView(img);
        layout.addView(infoLayout);
        root.addView(layout);
        root.addView(shimSeparator);

        // Sizes are given in dp and converted to pixels for this screen: a 50dp square image, a
        // 1dp separator, 10dp row padding and 4dp margins.
        int imgSize = ConversionUtils.dpToPx(getResources(), 50);
        int heightShim = ConversionUtils.dpToPx(getResources(), 1);
        int layoutPadding = ConversionUtils.dpToPx(getResources(), 10);
        int layoutMargin = ConversionUtils.dpToPx(getResources(), 4);

        img.getLayoutParams().width = imgSize;
        img.getLayoutParams().height = imgSize;
        ((LinearLayout.LayoutParams) img.getLayoutParams()).setMargins(layoutMargin,layoutMargin,layoutMargin,layoutMargin);
        ((LinearLayout.LayoutParams) infoLayout.getLayoutParams()).setMargins(layoutMargin,layoutMargin,layoutMargin,layoutMargin);
        layout.setPadding(layoutPadding,layoutPadding,layoutPadding,layoutPadding);
        shimSeparator.getLayoutParams().height = heightShim;

        shimSeparator.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.grey_bright));
        titleText.setText(item.title_text);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        titleText.setTextColor(ContextCompat.getColor(getActivity(),R.color.semi_black));
        // The content field is HTML and is rendered as styled text rather than shown with its
        // tags.
        descText.setText(Html.fromHtml(item.content));

        // The image is loaded only when the item has an image path and a base url is configured;
        // otherwise the ImageView is left without an image.
        if (!TextUtils.isEmpty(item.title_image)) {
            String baseUrl = ServerConfig.getBaseUrlWithPort(getActivity());
            if (!TextUtils.isEmpty(baseUrl)) {
                String path = UrlUtils.joinPath(baseUrl, item.title_image);
                ImageUtils.loadImageUrlWithPlaceholder(getActivity(), path, img, R.drawable.bg_news_item_placeholder);
            }
        }

        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The row's click handler is taken from the item itself.
        root.setOnClickListener(item.__onItemClickListener);
        return root;
    }

    private void showResults(SearchJson.Response response) {
        // An empty result array clears the list, so the section title is visible only while at
        // least one hit is shown.
        if (response.news.length > 0) {
            // Old rows are removed before the new ones are added, so results of earlier queries
            // never stack.
            newsLayout.removeAllViews();
            newsTitle.setVisibility(View.VISIBLE);

            for (SearchJson.Item item: response.news) {
                // Each item is given the shared news click callback before its row is built.
                item.__onClickCallback = newsClickListener;
                newsLayout.addView(createNewsItemView(item));
            }
        }
        else {
            clearResults();
        }
    }

    private void searchNews(String query) {
        // Clears at once, so the previous results disappear while the new request is in flight,
        // even if no loader exists.
        clearResults();
        if (searchLoader != null) {
            // The previous query's request is cancelled before this one is posted. Limit and page
            // are sent as strings and ask for the first page of five results.
            searchLoader.cancel();
            SearchJson.Request request = new SearchJson.Request();
            request.limit = "5";
            request.page = "1";
            request.access_token = LoginJson.Response.getAccessToken(getActivity());
            request.searchKey = query;

            searchLoader.post2("/api/search", request.createParams(), null, searchCallback);
        }
    }

    private void hideKeyboardAndCancel() {
        AppUtils.hideKeyboard(getActivity(), getView());
        if (searchLoader != null) {
            searchLoader.cancel();
        }
    }

    private void createLoader() {
        searchLoader = new PostRequest<>(getActivity(), SearchJson.Response.class);
    }

    private void clearResults() {
        newsLayout.removeAllViews();
        moreNewsLayout.setVisibility(View.GONE);
        newsTitle.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only inflated here; they are looked up in onActivityCreated.
        return inflater.inflate(R.layout.d_search_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        if (view != null) {
            // The loader exists before the watcher is attached, so the first keystroke already
            // finds it non-null.
            createLoader();

            keywordInput = (EditTextOSL) view.findViewById(R.id.editKeyword);
            newsLayout = (LinearLayout) view.findViewById(R.id.layoutNews);
            newsTitle = (TextViewRL) view.findViewById(R.id.textBeritaTerkait);
            moreNewsLayout = (RelativeLayout) view.findViewById(R.id.layoutMoreNews);

            keywordInput.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onHidden() {
        // Runs when the tab is hidden: the keyboard is dismissed and any pending search is
        // cancelled.
        hideKeyboardAndCancel();
    }

    @Override
    public void lazyLoad() {
        // Only delegates; searches are started by typing, not by lazy loading.
        super.lazyLoad();
    }
}
