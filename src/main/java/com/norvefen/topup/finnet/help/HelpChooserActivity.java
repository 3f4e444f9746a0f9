/*
 * Shows one screen of help guides chosen by the "title" extra. onCreate reads the title, binds
 * views, attaches an empty HelpGroupAdapter, wires the back button and then picks content.
 * showContent needs both the title and the adapter ready, so this order matters. A title of "Bank"
 * or "Gerai" loads the matching guide groups from PaymentDataProvider into the list. Any other
 * title hides the list and shows the wording text instead.
 */
package com.norvefen.topup.finnet.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpChooserActivity extends Activity {

    private TextView titleView;
    private TextView wordingView;
    private ListView listView;
    private String title;

    private HelpGroupAdapter adapter;
    private List<HelpGroup> groups = new ArrayList<>();

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void readTitle() {
        title = getIntent().getStringExtra("title");
        // Removes every double quote, so a quoted "Bank" still matches the "Bank" case in
        // showContent.
        title = title.replace("\"", "");
    }


    private void bindViews() {
        titleView = ConversionUtils.castOrThrow(TextView.class, findViewById(R.id.title_tv));
        wordingView = ConversionUtils.castOrThrow(TextView.class, findViewById(R.id.wording_tv));
        listView = ConversionUtils.castOrThrow(ListView.class, findViewById(R.id.listAccount));
    }

    private void setupBackButton() {
        ViewUtils.setClickListener(getWindow().getDecorView(), R.id.btnBack, backListener);
    }

    private void setupAdapter() {
        adapter = new HelpGroupAdapter(this);
        listView.setAdapter(adapter);
    }

    private void showContent() {
        titleView.setText(title);

        // A String switch compares with equals, so spelling and case must match exactly; for
        // example, "bank" falls to default.
        switch (title) {
            case "Bank":
                groups = PaymentDataProvider.getBankHelpGuides(this);
                adapter.setGroups(groups);
                break;
            case "Gerai":
                groups = PaymentDataProvider.getRetailHelpGuides(this);
                adapter.setGroups(groups);
                break;
            default:
                listView.setVisibility(View.GONE);
                wordingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Checks no request code, so a success from any screen started here is passed up and this
        // screen closes, unwinding the help flow.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_finnet_help_list);

        readTitle();
        bindViews();
        setupAdapter();
        setupBackButton();
        showContent();
    }
}
