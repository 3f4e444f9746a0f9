/*
 * Renders a titled spinner whose entries come from one choice set of the model, and exposes the
 * current selection as a title or a value. render adds the label and the spinner, then fills the
 * adapter through refreshItems. setData records the element in the FormRegistry by its name and
 * under the id of the element it depends on. selectedIndex chooses which set in list_items feeds
 * the adapter, so changing it and then calling refreshItems swaps the entries.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.arema.apps.R;
import com.norvefen.formgen.DropDownAdapter;
import com.norvefen.model.formgen.FGDropDownJson;
import com.norvefen.ui.roboto.TextViewRL;
import com.norvefen.util.ConversionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DropDownElement extends FormItem {
    public final FGDropDownJson dropDown;
    public final DropDownAdapter adapter;
    /**
     * Held weakly so this element does not keep the spinner alive; it stays null until render has
     * run.
     */
    public WeakReference<Spinner> spinnerRef;
    /**
     * An index into dropDown.list_items, not into the spinner's entries; it must lie within that
     * array whenever refreshItems or selectedItem reads it.
     */
    public int selectedIndex = 0;
    private final Activity activity;

    public DropDownElement(@NonNull Activity activity, @NonNull final FGDropDownJson dropDown) {
        this.activity = activity;
        this.dropDown = dropDown;
        this.adapter = new DropDownAdapter(activity);
    }

    private void addSpinner(@NonNull ViewGroup container, int kind) {
        Spinner spinner = new Spinner(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginB = ConversionUtils.dpToPx(activity.getResources(), 8);
        layoutParams.setMargins(0, 0, 0, marginB);
        spinner.setLayoutParams(layoutParams);
        spinner.setPadding(marginB, 0, 0, 0);
        // Kind 0 gets a card-style selector background and a minimum height; any other kind gets a
        // transparent background (color 0).
        if (kind == 0) {
            spinner.setBackgroundResource(R.drawable.d_white_card_selector);
            spinner.setMinimumHeight(ConversionUtils.dpToPx(activity.getResources(), 48));
        } else {
            spinner.setBackgroundColor(0);
        }
        spinner.setClickable(true);
        spinner.setAdapter(adapter);
        // Filling the adapter before the spinner is added means the spinner has its entries as
        // soon as it appears.
        refreshItems();
        container.addView(spinner);
        spinnerRef = new WeakReference<>(spinner);
    }

    private void addText(@NonNull ViewGroup container, @Nullable String title, int kind) {
        TextViewRL textView;
        switch (kind) {
            case 1:
                textView = new TextViewRL(activity);
                textView.setTextAppearance(activity, R.style.FormWidgetTextNewUI);
                break;
            default:
                textView = new TextViewRL(activity);
                textView.setTextAppearance(activity, R.style.FormWidgetText);
        }
        textView.setText(title);
        container.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void registerName(@NonNull FormRegistry formRegistry) {
        // A null or empty name skips registration, and a second drop-down with the same name
        // replaces the first in the map.
        if (!TextUtils.isEmpty(dropDown.name)) {
            formRegistry.dropDowns.put(dropDown.name, this);
        }
    }

    private void registerDependency(@NonNull FormRegistry formRegistry) {
        // Drop-downs that share a list_dependencyId are collected in one list, created on first
        // use and filled in the order setData runs.
        if (!TextUtils.isEmpty(dropDown.list_dependencyId)) {
            ArrayList<DropDownElement> dependents =
                    formRegistry.dependents.get(dropDown.list_dependencyId);
            if (dependents == null) {
                dependents = new ArrayList<>(3);
                formRegistry.dependents.put(dropDown.list_dependencyId, dependents);
            }
            dependents.add(this);
        }
    }

    public void refreshItems() {
        // With a null or empty list_items the adapter is left as it was. Otherwise it is cleared
        // and refilled from the set at selectedIndex, skipping null items, and a null choices
        // array leaves it empty. Example: with sets [A, B] and selectedIndex 1, the adapter holds
        // B's non-null choices.
        if (dropDown.list_items != null && dropDown.list_items.length > 0) {
            adapter.clear();
            FGDropDownJson.Item[] choices = dropDown.list_items[selectedIndex].choices;
            for (FGDropDownJson.Item item : choices != null ? choices : new FGDropDownJson.Item[0]) {
                if (item != null) {
                    adapter.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        addText(container, dropDown.title, kind);
        addSpinner(container, kind);
    }

    @Override
    public void setData(@NonNull FormRegistry formRegistry) {
        registerName(formRegistry);
        registerDependency(formRegistry);
    }

    public FGDropDownJson.Item selectedItem() {
        FGDropDownJson.Item item = null;
        // Needs render to have run, since spinnerRef is null before then. It returns null when the
        // spinner has been collected, list_items is null, the set has no choices or nothing is
        // selected.
        Spinner spinner = spinnerRef.get();
        if (spinner != null && dropDown.list_items != null) {
            // The selected entry is read from the adapter, which holds the non-null choices.
            FGDropDownJson.Set items = dropDown.list_items[selectedIndex];
            if (items.choices != null) {
                Object selected = spinner.getSelectedItem();
                if (selected instanceof FGDropDownJson.Item) {
                    item = (FGDropDownJson.Item) selected;
                }
            }
        }
        return item;
    }

    public String selectedTitle() {
        FGDropDownJson.Item item = selectedItem();
        return item != null ? item.title : null;
    }

    public String selectedValue() {
        FGDropDownJson.Item item = selectedItem();
        return item != null ? item.value : null;
    }
}
