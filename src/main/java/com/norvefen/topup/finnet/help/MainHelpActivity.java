/*
 * Top help screen that lists offline payment methods and opens HelpChooserActivity with a title
 * for the tapped method. onCreate binds views, installs the item-click and back listeners,
 * attaches a FinnetItemAdapter and then loads the channels. The listeners can go in before the
 * adapter exists, because the click handler reads channels only when a row is tapped. The same
 * channels list is given to the adapter and indexed by position on click, so the two must stay the
 * same list.
 */
package com.norvefen.topup.finnet.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.topup.FinnetItemAdapter;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.topup.finnet.FinnetOption;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MainHelpActivity extends Activity {

    private TextView titleView;
    private ImageView logoView;
    private ListView listView;
    private FinnetItemAdapter adapter;

    /**
     * Starts empty and is replaced in loadContent; a tapped position indexes this list, so it must
     * match what the adapter shows.
     */
    private List<FinnetOption> channels = new ArrayList<>();

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void bindViews() {
        titleView = ConversionUtils.castOrThrow(TextView.class, findViewById(R.id.title_tv));
        logoView = ConversionUtils.castOrThrow(ImageView.class, findViewById(R.id.payaccess_iv));
        listView = ConversionUtils.castOrThrow(ListView.class, findViewById(R.id.listAccount));
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the tapped method into the title HelpChooserActivity switches on. Bank
                // transfer opens the "Bank" guides and the second case opens the "Gerai" guides.
                // The third case sends a title HelpChooserActivity has no case for, so that screen
                // shows its wording text. Methods with no case here do nothing on tap.
                switch (channels.get(position).method) {
                    case BANK_TRANSFER:
                        ActivityHelper.openActivityWithExtra(MainHelpActivity.this, HelpChooserActivity.class,
                                "title", "Bank");
                        break;
                    case BNI:
                        ActivityHelper.openActivityWithExtra(MainHelpActivity.this, HelpChooserActivity.class,
                                "title", "Gerai");
                        break;
                    case FINPAY:
                        ActivityHelper.openActivityWithExtra(MainHelpActivity.this, HelpChooserActivity.class,
                                "title", "Plasa Telkom");
                        break;
                }
            }
        });

        ViewUtils.setClickListener(getWindow().getDecorView(), R.id.btnBack, backListener);
    }

    private void setupAdapter() {
        adapter = new FinnetItemAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadContent() {
        titleView.setText(getString(R.string.how_to_topup));
        // This screen has no logo, so the layout's logo view is hidden.
        logoView.setVisibility(View.GONE);
        channels = PaymentDataProvider.getOfflinePaymentMethods();
        adapter.setItems(channels);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Closes when any screen started here reports success, passing RESULT_OK on to this
        // screen's caller.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_finnet_help_list);

        bindViews();
        setupListeners();
        setupAdapter();
        loadContent();
    }
}
