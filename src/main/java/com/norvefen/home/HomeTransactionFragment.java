/*
 * Fragment that turns one MGDef menu into a row of tab buttons, each tied to a server-built form,
 * and shows the form of the selected tab. After onCreateView binds the views, onActivityCreated
 * creates the request client and adds one button per form-type item, requesting each form from
 * /api/form_builders as it goes. Each response is rendered by FormPresenter, added to the content
 * layout and attached to a matching entry; the first tab is then selected again, so only its form
 * stays visible. onPause cancels outstanding requests and onResume sends again those whose form
 * never arrived. Create it through newInstance so that menuDef is set.
 */
package com.norvefen.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.formgen.FormPresenter;
import com.norvefen.model.formgen.FGFormJson;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.model.restapi.FormBuilderJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.ui.opensans.TextViewOSR;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;

import java.util.ArrayList;

public class HomeTransactionFragment extends Fragment {
    private ImageView loadingView;
    private LinearLayout contentLayout;
    private MGDef menuDef;
    private PostRequest<FormBuilderJson.Response, Void> client;
    /**
     * One entry per tab button, in the order the buttons were added; the first entry is the
     * default selection.
     */
    private ArrayList<HomeTransactionFragment.MenuEntry> menuItems;
    private LinearLayout tabContainer;
    /**
     * Set by onPause so that onResume knows to re-send the cancelled form requests.
     */
    private boolean requestsCancelled;

    /**
     * Links a tab button to its form name and, once the form is loaded, to the rendered form view;
     * view stays null until the form response arrives.
     */
    private class MenuEntry {
        @NonNull
        String formName;
        @NonNull
        TextView button;
        @Nullable
        View view;

        MenuEntry(@NonNull String formName, @NonNull TextView button) {
            this.formName = formName;
            this.button = button;
        }
    }

    @NonNull
    private TextView createMenuButton(Context context, MGDef item) {
        int paddingY = ConversionUtils.dpToPx(getResources(), 8);
        int paddingX = ConversionUtils.dpToPx(getResources(), 16);
        // Vertical margins of 8dp and a right margin of 16dp space the buttons in the tab bar;
        // with no left margin, the first button sits flush with the start.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(0, paddingY, paddingX, paddingY);
        TextView button = new TextViewOSR(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        button.setLayoutParams(buttonLayout);
        button.setText(item.title);
        button.setPadding(paddingX, paddingY, paddingX, paddingY);
        button.setClickable(true);
        button.setBackgroundResource(R.drawable.d_cc_border);
        // A colour state list, so the text colour follows the selected state set in
        // onMenuSelected.
        button.setTextColor(ContextCompat.getColorStateList(context, R.color.d_tab_text_color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuSelected(v);
            }
        });
        return button;
    }

    public static HomeTransactionFragment newInstance(MGDef item) {
        HomeTransactionFragment fragment = new HomeTransactionFragment();
        // menuDef is held only in this field, not in the fragment arguments, so an instance made
        // through the default constructor has it null and shows no tabs.
        fragment.menuDef = item;
        return fragment;
    }

    private void fillDefaults(@NonNull FGFormJson form) {
        // Empty merchant and product codes get fixed placeholder values before the form is
        // rendered.
        if (TextUtils.isEmpty(form.__merchant_code_value)) {
            form.__merchant_code_value = "MC00";
        }
        if (TextUtils.isEmpty(form.__product_code_value)) {
            form.__product_code_value = "BILLCODE";
        }
    }

    private void attachForm(FormBuilderJson.Response response, View view) {
        // Forms can arrive in any order, so the entry is found by name; the first entry with that
        // name and no view takes it, so two tabs with the same form name each get their own view.
        for (MenuEntry menu : menuItems) {
            if (menu.formName.equals(response.data.name)) {
                if (menu.view == null) {
                    menu.view = view;
                    break;
                }
            }
        }
    }

    private DetailedCallback<FormBuilderJson.Response, Void> formCallback = new DetailedCallback<FormBuilderJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, FormBuilderJson.Response response, Void payload, String runtimeMessage) {
            // A response that arrives after the fragment is detached is dropped.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (status == ResultStatus.Success && response != null
                        && "OK".equals(response.status)) {
                    onFormLoaded(activity, response);
                } else {
                    // The transport message is used only when there is no response body; a body's
                    // message wins even if it is null.
                    String errorMsg = runtimeMessage;
                    if (response != null) {
                        errorMsg = response.message;
                    }
                    DialogHelper.showMessage(activity, ViewUtils.getContentView(activity),
                            "Gagal mendapatkan form. " + errorMsg);
                }
            }
        }
    };

    private void requestForm(Context context, String formName) {
        if (!TextUtils.isEmpty(formName)) {
            FormBuilderJson.Request request = new FormBuilderJson.Request();
            request.access_token = LoginJson.Response.getAccessToken(context);
            request.form_name = formName;
            client.post2("/api/form_builders", request.createParams(), null, formCallback);
        }
    }

    private void addMenuButtons(Context context, LinearLayout tabbar) {
        if (menuDef != null && menuDef.items != null) {
            for (MGDef item : menuDef.items) {
                String formName = item.action;
                if (!TextUtils.isEmpty(formName)) {

                    // pastikan tipenya adalah form atau null
                    if (TextUtils.isEmpty(item.menu_type)
                            || item.menu_type.equals("form")) {
                        TextView button = createMenuButton(context, item);
                        menuItems.add(new MenuEntry(formName, button));
                        tabbar.addView(button);
                        // One request per button, sent at once; formCallback handles each response
                        // on its own.
                        requestForm(context, formName);
                    }
                }
            }
        }
    }

    private void onMenuSelected(View view) {
        for (MenuEntry entry : menuItems) {
            // Only the tapped button is selected and its form shown; every other form is hidden
            // with GONE, so it takes no space in the content layout.
            if (view.equals(entry.button)) {
                entry.button.setSelected(true);
                if (entry.view != null) {
                    entry.view.setVisibility(View.VISIBLE);
                }
            } else {
                entry.button.setSelected(false);
                if (entry.view != null) {
                    entry.view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void selectFirstMenu() {
        if (menuItems.size() > 0) {
            MenuEntry entry = menuItems.get(0);
            // Runs after each loaded form, so the selection returns to the first tab whenever a
            // form arrives and hides a newly added form for another tab.
            onMenuSelected(entry.button);
        }
    }

    @Nullable
    private FormPresenter buildForm(FragmentActivity activity, FormBuilderJson.Response response) {
        FormPresenter presenter = null;
        // The placeholders are written into the response data itself before it reaches
        // FormPresenter.
        fillDefaults(response.data);
        try {
            presenter = new FormPresenter(activity,
                    response.data, 1);
            presenter.render();
            // Any exception while constructing, rendering or filling the form is logged and
            // becomes null, so that form is simply left out.
            presenter.setUserInput(menuDef.image);
        } catch (Exception ex) {
            Logger.logException(ex);
            presenter = null;
        }
        return presenter;
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the content layout's space while the loading animation shows.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    private void showForm(FragmentActivity activity,
                          FormBuilderJson.Response response) {
        FormPresenter presenter = buildForm(activity, response);
        if (presenter != null) {
            View form = presenter.getCurrentView();
            attachForm(response, form);
            contentLayout.addView(form);
            // The loading image is hidden as soon as one form renders; if every form fails, it
            // stays visible.
            showContent();
        }
    }

    private void onFormLoaded(FragmentActivity activity,
                              FormBuilderJson.Response response) {
        // A null menuDef, or an OK response without data, leaves the screen unchanged.
        if (menuDef != null && response != null
                && response.data != null) {
            showForm(activity, response);
            selectFirstMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onActivityCreated adds entries and onResume iterates over them.
        menuItems = new ArrayList<MenuEntry>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.d_fg_home_trx, parent, false);
        loadingView = ConversionUtils.castOrNull(ImageView.class, view.findViewById(R.id.imageLoading));
        contentLayout = ConversionUtils.castOrNull(LinearLayout.class, view.findViewById(R.id.layoutContent));
        tabContainer = ConversionUtils.castOrNull(LinearLayout.class, view.findViewById(R.id.buttonTabContainer));

        showLoading();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
        // The client needs the activity, so it is created here rather than in onCreateView.
        client = new PostRequest<>(getActivity(), FormBuilderJson.Response.class);
        requestsCancelled = false;

        ImageUtils.loadGifResource(getActivity(), loadingView, R.drawable.loading_dots_white);
        // Depends on tabContainer from onCreateView and on the client created just above.
        addMenuButtons(getActivity(), tabContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels form requests still pending. onResume sends them again.
        client.cancel();
        requestsCancelled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestsCancelled) {
            requestsCancelled = false;
            // Only entries whose form never arrived are requested again; forms already loaded are
            // kept.
            for (MenuEntry entry : menuItems) {
                if (entry.view == null) {
                    requestForm(getActivity(), entry.formName);
                }
            }
        }
    }
}
