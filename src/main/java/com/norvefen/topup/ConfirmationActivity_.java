/*
 * Confirmation screen on top of BaseFinnetActivity, wired through the AndroidAnnotations
 * view-change listener. onCreate swaps in its own notifier while registering itself, and each
 * setContentView then notifies that notifier, which calls onViewChanged to find the two text
 * views, attach the back and confirm handlers and finally call populateViews. The listener must be
 * registered before the first setContentView, or the text view fields would stay null when the
 * response is shown.
 */
package com.norvefen.topup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmationActivity_
    extends BaseFinnetActivity
    implements OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectFields(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is current at this moment, which is why
        // onCreate installs injector just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews view_finder) {
        amountText = (TextView) view_finder.findViewById(R.id.amount_to_pay_tv);
        statusText = (TextView) view_finder.findViewById(R.id.transaction_number_tv);
        {
            View view = view_finder.findViewById(R.id.btnBack);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {
                    public void onClick(View view) {
                        cancel();
                    }
                };
                view.setOnClickListener(listener);
            }
        }
        {
            View view = view_finder.findViewById(R.id.confirm_btn);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {
                    public void onClick(View view) {
                        confirm();
                    }
                };
                view.setOnClickListener(listener);
            }
        }
        // Runs last so amountText and statusText are already bound when showDetails writes to
        // them.
        populateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back right after super.onCreate, so injector is current
        // only during this activity's own setup.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.d_extra_task_belanja_toko);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed exists only from API level 5, so on older releases the first, non-repeated
        // back key press is routed to it here.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every content change reruns onViewChanged, which rebinds the fields and listeners and
        // reloads the response.
        injector.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this::findViewById);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this::findViewById);
    }

}
