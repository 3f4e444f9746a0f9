/*
 * Binds the report screen's views and the duration-picker click to ReportActivity through a
 * view-change notifier. onCreate puts in its own notifier while the base onCreate runs, then
 * restores the previous one. setContentView then fires onViewChanged, which assigns the list,
 * toolbar, title, duration label, tabs and balance field before it calls initialize. Because of
 * this order, initialize and everything it sets up in ReportActivity run with these fields already
 * assigned.
 */
package com.norvefen.report;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Report_
    extends ReportActivity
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
        setContentView(R.layout.d_activity_report);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Before SDK 5 the back key is not routed to onBackPressed, so only its first press is
        // forwarded here.
        if(SdkVersionHelper.getSdkInt() < 5 && i == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        listView = (ListView)viewfinder.findViewById(R.id.list_item);
        toolbar = (Toolbar)viewfinder.findViewById(R.id.toolbar);
        txtTitle = (TextView)viewfinder.findViewById(R.id.txtTitle);
        durationText = (TextView)viewfinder.findViewById(R.id.duration_tv);
        tabLayout = (TabLayout)viewfinder.findViewById(R.id.tab);
        txtAccountBalance = (TextView)viewfinder.findViewById(R.id.txtAccountBalance);
        View view = viewfinder.findViewById(R.id.layoutContent);
        // Tapping the content area opens the duration picker; the handler is attached only when
        // that view exists.
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1)
                {
                    openDurationPicker();
                }

            }
);
        // Runs last, after every field has been assigned, and starts the balance and transaction
        // loads.
        initialize();
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        // Each overload notifies again, so a second setContentView call would rebind the views and
        // run initialize once more.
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
