/*
 * Binds the duration picker's views and click handlers to ReportDurationBaseActivity through a
 * view-change notifier. onCreate puts in its own notifier while the base onCreate runs, registers
 * this activity with it, and then restores the previous notifier. The setContentView call that
 * follows triggers onViewChanged, which fills the base fields, attaches the four option handlers
 * and calls initialize, so initialize only runs once the views are bound. Every setContentView
 * overload notifies again, so a later call would bind and initialize once more.
 */
package com.norvefen.report;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportDuration_
    extends ReportDurationBaseActivity
    implements OnViewChangedListener
{

    /**
     * Per-activity notifier that collects this activity's registration and is triggered by
     * setContentView.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The swap makes the registration below go to this activity's own notifier rather than to
        // whatever was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after the notifier is restored, because this call is what fires onViewChanged.
        setContentView(R.layout.d_activity_report_duration);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Before SDK 5 the back key is not routed to onBackPressed. Only the first press
        // is handled, not auto-repeats.
        if(SdkVersionHelper.getSdkInt() < 5 && i == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // These lookups fill the base fields that initialize and getOptionView depend on.
        durationOptions = (LinearLayout)viewfinder.findViewById(R.id.option_duration_wrapper);
        txtTitle = (TextView)viewfinder.findViewById(R.id.txtTitle);
        toolbar = (Toolbar)viewfinder.findViewById(R.id.toolbar);
        View view = viewfinder.findViewById(R.id.last_one_month_wrapper);
        // Each handler is attached only when its view exists in the layout, so a missing id simply
        // leaves that action unbound.
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1)
                {
                    selectLastOneMonth();
                }

            }
);
        view = viewfinder.findViewById(R.id.entire_data_wrapper);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1)
                {
                    selectEntireData();
                }

            }
);
        view = viewfinder.findViewById(R.id.btnBack);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1)
                {
                    cancel();
                }

            }
);
        view = viewfinder.findViewById(R.id.last_three_month_wrapper);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1)
                {
                    selectLastThreeMonths();
                }

            }
);
        // Called last, after every field and handler is in place.
        initialize();
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        // Passes findViewById as the finder, so onViewChanged reads views from the layout just
        // set.
        injector.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this::findViewById);
    }

}
