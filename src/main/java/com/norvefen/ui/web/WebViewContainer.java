/*
 * Activity that shows one page in a WebView, with a toolbar title and a refresh menu. onCreate
 * inflates the layout and locks the orientation. It then sets up the toolbar, builds the
 * WebViewManager, reads the PageData extra and loads its url. When a page finishes, the title is
 * set from PageData or from the page itself. Back and up walk the web history before leaving, and
 * the SSL callback closes the activity.
 */
package com.norvefen.ui.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;
import com.norvefen.util.WebViewManager;

public class WebViewContainer extends AppCompatActivity
{
    /**
     * Callers put PageData under this key; adding a suffix to the class name keeps it distinct
     * from other activities' keys.
     */
    public static final String EXTRA_KEY =
        WebViewContainer.class.getName().concat("1");

    private WebViewManager controller;
    private Toolbar toolbar;
    private TextView titleView;
    private PageData pageData;

    /**
     * Given to the manager as sslCallback, so an SSL problem simply closes the activity.
     */
    private SingleResultCallback<Void> finishCallback =
        new SingleResultCallback<Void>()
        {
            @Override
            public void onResult(@Nullable Void element)
            {
                finish();
            }
        };

    private DualResultCallback<WebView, String> titleListener =
        new DualResultCallback<WebView, String>()
    {
        @Override
        public void onResult(WebView view, String url)
        {
            // A title in PageData takes precedence over the page. For example, a title of "Help"
            // stays "Help" on every page, while a null title shows each loaded page's own title,
            // which may itself be null.
            if(pageData!=null&&pageData.title!=null)
            {
                titleView.setText(pageData.title);
            }
            else
            {
                titleView.setText(view.getTitle());
            }
        }
    };

    private void initWebView(View contentView)
    {
        WebView webView = ConversionUtils.castOrNull(WebView.class,
            contentView.findViewById(R.id.webView));

        if(webView!=null)
        {
            controller = new WebViewManager(this, webView);
            controller.sslCallback = finishCallback;
            controller.pageFinishCallback = titleListener;
        }
    }

    private void initToolbar()
    {
        toolbar = ConversionUtils.castOrThrow(Toolbar.class,
            findViewById(R.id.toolbar));

        titleView = ConversionUtils.castOrThrow(TextView.class,
            findViewById(R.id.txtTitle));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The system title is hidden because titleView in the toolbar layout shows the page
            // title instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed()
    {
        // controller stays null if the layout has no WebView, and the activity then closes as
        // usual.
        if(controller!=null&&controller.getWebView().canGoBack())
            controller.getWebView().goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_webview_container);
        AppUtils.lockOrientation(this);
        ViewGroup root = ViewUtils.getContentView(this);
        if(root!=null)
        {
            initToolbar();
            initWebView(root);
            // pageData is read after the listener is wired. The listener only runs once a page
            // finishes, and loading starts below, so the listener sees this value.
            pageData = ActivityHelper.getExtra(this, EXTRA_KEY, PageData.class);

            if(pageData!=null&&pageData.url!=null&&controller!=null)
            {
                controller.loadUrl(pageData.url);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled;
        int itemId = item.getItemId();
        if(itemId==R.id.action_refresh)
        {
            // The item counts as handled even when there is no controller, so the tap is used up
            // without effect.
            if(controller!=null)
                controller.getWebView().reload();
            isHandled = true;
        }
        else
            isHandled = super.onOptionsItemSelected(item);
        return isHandled;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Routing up through onBackPressed makes the toolbar arrow step back in the web history
        // first, just like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Both fields may be null: with no url nothing loads, and with no title the page's own title
     * is used.
     */
    public static class PageData
    {
        public String url;
        public String title;
    }
}
