/*
 * Top-up method menu: a list backed by TopupAdapter, where tapping an entry opens the screen for
 * that entry's type. onCreate attaches the adapter and item listener to the list view and then
 * fills it through refreshList, so entries appear only once the listener is in place.
 */
package com.norvefen.topup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arema.apps.R;
import com.norvefen.topup.bni.BniTopUp2;
import com.norvefen.topup.finnet.TopUpFinnetActivity;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class TopUpList
    extends Activity
{

    private TopupAdapter adapter;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item is taken from the adapter at the tapped position, the same list
                    // refreshList filled.
                    TopupItem item = (TopupItem) adapter.getItem(i);
                    if (item != null) {
                        // Each of the four handled types opens one activity; any other type does
                        // nothing.
                        switch (item.type) {
                            case BNIVA:
                                ActivityHelper.openActivity(TopUpList.this, BniTopUp2.class);
                                break;
                            case SevenEleven:
                                ActivityHelper.openActivity(TopUpList.this, SevenEleven.class);
                                break;
                            case Finpay:
                                ActivityHelper.openActivity(TopUpList.this, TopUpFinnetActivity.class);
                                break;
                            case BankTransfer:
                                ActivityHelper.openActivity(TopUpList.this, IsiSaldo1.class);
                                break;
                        }
                    }
                }
            };

    private void refreshList() {
        // Clearing first keeps repeated calls from stacking entries; afterwards the list holds
        // only the entry from createDefault.
        adapter.clear();
        adapter.add(TopupItem.createDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_topup_list_view);
        AppUtils.lockOrientation(this);

        View root = getWindow().getDecorView();
        ViewUtils.setClickListener(root, R.id.btnBack, backListener);

        adapter = new TopupAdapter(this);
        ListView lv = ConversionUtils.castOrThrow(ListView.class, root.findViewById(R.id.listTopUp));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(itemClickListener);

        refreshList();
    }
}
