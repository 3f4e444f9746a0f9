/*
 * Concrete activity for BankTransferBaseActivity that binds its views through AndroidAnnotations'
 * change notifier. onCreate makes its own notifier current while registering and during
 * super.onCreate, restores the previous one, then sets the d_topup_bank_list layout. Each
 * setContentView overload notifies that notifier, which calls onViewChanged. onViewChanged assigns
 * the two text views and the confirm button before calling loadTopUp, so the payment info is shown
 * only once its views exist.
 */
package com.norvefen.topup.bankTransfer;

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

public final class TopupBankListActivity_ extends BankTransferBaseActivity implements OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle bundle) {
        // Registration goes to whichever notifier is current, which is why onCreate swaps in
        // injector first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        uniqueCodeText = (TextView) viewFinder.findViewById(R.id.unique_code_tv);
        amountText = (TextView) viewFinder.findViewById(R.id.amount_to_pay_tv);

        View confirmBtn = viewFinder.findViewById(R.id.confirm_tv);
        // If the layout has no confirm_tv, no confirm handler is attached.
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener( new View.OnClickListener()  {
                public void onClick(View view){
                    onConfirmClick();
                }
            });
        }

        // Runs last because loadTopUp writes to the views assigned above.
        loadTopUp();
    }

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier componentInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later components do not register on this activity's
        // one.
        OnViewChangedNotifier.replaceNotifier(componentInjector);
        // This overload triggers the view binding and loadTopUp, so setting the layout again binds
        // the views and reloads the response again.
        setContentView(R.layout.d_topup_bank_list);
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Before API 5 the framework does not route the back key to onBackPressed. It is handled
        // on the first press only (repeat count 0).
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (i) {
                case KeyEvent.KEYCODE_BACK:
                    if (keyEvent.getRepeatCount() == 0) {
                        onBackPressed();
                        break;
                    }
            }
        }

        // The key event is still passed to the superclass in every case.
        return super.onKeyDown(i, keyEvent);
    }

    public void setContentView(int i) {
        super.setContentView(i);
        // Notifies only after the layout is set, so findViewById can find the new views.
        this.injector.notifyViewChanged(this::findViewById);
    }


    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this::findViewById);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.injector.notifyViewChanged(this::findViewById);
    }
}
