/*
 * Lets the user pick how far back the report reaches, using a DurationSelection that is passed in
 * and returned under EXTRA_DURATION. initialize reads the selection and marks the matching option.
 * Each option handler updates the selection and then goes back. Because onBackPressed always
 * returns the current selection, cancel and the system back key both hand back the index the
 * screen was opened with, unless an option was tapped.
 */
package com.norvefen.report;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;

public class ReportDurationBaseActivity extends AppCompatActivity {

    public static int REQUEST_CODE_DURATION = ActivityHelper.classTagKey(ReportDurationBaseActivity.class, "1");
    public static String EXTRA_DURATION = ReportDurationBaseActivity.class.getName() + "1";

    public static class DurationSelection {
        /**
         * 0 means all data, 1 the last month and 2 the last three months; ReportActivity reads
         * this value directly from the same package.
         */
        int index = 0;
    }

    // UI
    LinearLayout durationOptions;

    Toolbar toolbar;

    TextView txtTitle;

    // Callback

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    DurationSelection selection;


    // Non UI

    private void selectDuration(int index) {
        // The index is stored before the loop, so the later onBackPressed returns it.
        selection.index = index;
        // Must equal the number of option rows in durationOptions, because getOptionView indexes
        // those children directly.
        int count = 3;
        for (int i = 0; i < count; ++i) {
            if (i == index) {
                getOptionView(i).setVisibility(View.VISIBLE);
            } else {
                getOptionView(i).setVisibility(View.INVISIBLE);
            }
        }
    }


    private void loadSelection() {
        selection = ActivityHelper.getExtra(this, EXTRA_DURATION, DurationSelection.class);
    }

    View getOptionView(int index) {
        RelativeLayout optionView = (RelativeLayout) durationOptions.getChildAt(index);
        // Child 1 of each option row is the marker shown only for the chosen option.
        return optionView.getChildAt(1);
    }

    // Initialize

    void initialize() {
        toolbar.setNavigationOnClickListener(backClickListener);
        txtTitle.setText(R.string.report_time);

        loadSelection();

        // The incoming selection must be present, because its index is read right away.
        selectDuration(selection.index);
    }

    //
    // User Events
    //

    void selectLastOneMonth() {
        selectDuration(1);
        onBackPressed();
    }

    void selectLastThreeMonths() {
        selectDuration(2);
        onBackPressed();
    }

    void selectEntireData() {
        selectDuration(0);
        onBackPressed();
    }

    void cancel() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so every exit returns a result instead of simply
        // closing.
        ActivityHelper.setResultAndFinish(this, EXTRA_DURATION, selection);
    }
}
