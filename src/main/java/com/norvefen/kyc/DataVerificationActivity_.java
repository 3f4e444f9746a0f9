/*
 * Concrete verification screen: it sets the verification layout, looks up each view the base class
 * uses, wires the clicks to the base class actions, and then calls initialize. onCreate makes this
 * activity's notifier the current one while the superclass onCreate runs, so the listener
 * registered in setupInjection lands on it. Each setContentView overload then notifies it, and
 * onViewChanged does the binding. initialize reads the bound views, so it must come after they are
 * assigned.
 */
package com.norvefen.kyc;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataVerificationActivity_ extends BaseKycActivity
    implements OnViewChangedListener
{

    /**
     * Holds the listener registered during onCreate and is told each time the content view is set.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    public DataVerificationActivity_()
    {
    }

    /**
     * Registers this activity with whichever notifier is current, which onCreate arranges to be
     * annotationHelper.
     */
    private void setupInjection(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Views are found through the given finder. Each click listener is attached only when its view
     * exists in the layout.
     */
    @Override
    public void onViewChanged(HasViews finder)
    {
        selfPortraitView = (ImageView)finder.findViewById(R.id.self_portrait_iv);
        addIdentityView = (ImageView)finder.findViewById(R.id.add_identity_iv);
        changeIdentityView = (TextView)finder.findViewById(R.id.change_identity_tv);
        changeSelfView = (TextView)finder.findViewById(R.id.change_self_tv);
        toolbar = (Toolbar)finder.findViewById(R.id.toolbar);
        addPhotoView = (ImageView)finder.findViewById(R.id.add_photo_iv);
        processButton = (TextView)finder.findViewById(R.id.process_btn);
        titleView = (TextView)finder.findViewById(R.id.txtTitle);
        identityPhotoView = (ImageView)finder.findViewById(R.id.identity_photo_iv);
        termsView = (TextView)finder.findViewById(R.id.terms_condition_tv);
        View view = addIdentityView;
        if (view != null)
        {
            addIdentityView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onIdentityAddClick();
                }

            });
        }
        view = changeIdentityView;
        if (view != null)
        {
            changeIdentityView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onIdentityChangeClick();
                }

            });
        }
        view = changeSelfView;
        if (view != null)
        {
            changeSelfView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onSelfPortraitChangeClick();
                }

            });
        }
        view = addPhotoView;
        if (view != null)
        {
            addPhotoView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onSelfPortraitAddClick();
                }

            });
        }
        view = processButton;
        if (view != null)
        {
            processButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    submitRegistration();
                }

            });
        }
        view = termsView;
        if (view != null)
        {
            termsView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onTermsClick();
                }

            });
        }
        // Because it runs from here, initialize runs again after any later setContentView.
        initialize();
    }

    /**
     * The previous notifier is put back after the superclass onCreate. Setting the layout then
     * triggers onViewChanged.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier injection = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(injection);
        setContentView(R.layout.activity_data_verification);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below SDK 5 the back key is routed to onBackPressed by hand. The platform does this
        // itself from SDK 5 on.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each overload notifies only after the view is in place, passing findViewById as the finder.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this::findViewById);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this::findViewById);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this::findViewById);
    }
}
