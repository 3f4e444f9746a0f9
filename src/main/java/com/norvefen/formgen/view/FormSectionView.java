/*
 * Turns one parsed form section into child form items and draws them as one block. The constructor
 * reads each raw JSON entry's "type" string, converts the entry with Gson into the matching model
 * class, wraps it in an element object and then drops the raw JSON from the section. render builds
 * a wrapper row for the requested shape type and passes the same listener, shape type and extra
 * object to each child in list order. setData forwards the registry to the children the same way.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arema.apps.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norvefen.model.formgen.FGButtonJson;
import com.norvefen.model.formgen.FGDateJson;
import com.norvefen.model.formgen.FGDropDownJson;
import com.norvefen.model.formgen.FGInputBoxJson;
import com.norvefen.model.formgen.FGLabel2Json;
import com.norvefen.model.formgen.FGLabelJson;
import com.norvefen.model.formgen.FGSectionJson;
import com.norvefen.ui.roboto.TextViewRL;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.Logger;

import java.util.ArrayList;

public class FormSectionView extends FormItem {
    private final Activity activity;
    /**
     * Children in the order of the JSON entries, leaving out skipped and unknown ones; render and
     * setData both walk this list.
     */
    public final ArrayList<FormItem> items;
    /**
     * The section model passed in; buildItems sets its items field to null, so the caller's object
     * changes as well.
     */
    public final FGSectionJson section;

    public FormSectionView(@NonNull Activity activity, @NonNull FGSectionJson section) {
        this.activity = activity;
        this.section = section;
        this.items = new ArrayList<>();
        // buildItems needs section.items to still hold the raw JSON, and it clears that field, so
        // it runs only here.
        buildItems();
    }

    /**
     * Adds a transparent RelativeLayout wrapper to parent and returns the vertical LinearLayout
     * inside it, where the title and children go. Type 0 gives the wrapper 16 dp padding on every
     * side and the inner layout a 48 dp minimum height; any other type gets neither.
     */
    private ViewGroup addRow(Context context, ViewGroup parent, int type) {
        //add row
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        int margin = ConversionUtils.dpToPx(context.getResources(), 16);
        if (type == 0) {
            relativeLayout.setPadding(margin, margin, margin, margin);
        }
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);

        final ViewGroup childLayout;
        childLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        childLayout.setLayoutParams(relativeParams);
        ((LinearLayout)childLayout).setOrientation(LinearLayout.VERTICAL);

        if (type == 0) {
            int minHeight = ConversionUtils.dpToPx(context.getResources(), 48);
            childLayout.setMinimumHeight(minHeight);
        }

        relativeLayout.addView(childLayout);
        // The wrapper goes into parent, but the inner layout is returned, so callers add their
        // views inside it.
        parent.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return childLayout;
    }

    private void buildItems() {
        Gson gson = new Gson();
        // Entries that are not JSON objects, or whose "type" is missing or not a primitive, are
        // skipped without a log.
        for (JsonElement jsonItem : section.items) {
            if (!jsonItem.isJsonObject())
                continue;
            JsonElement type_ = jsonItem.getAsJsonObject().get("type");
            if (type_ == null || !type_.isJsonPrimitive())
                continue;
            String type = type_.getAsString();
            // Matching is exact and case-sensitive; for example {"type":"date",...} becomes an
            // FGDateJson wrapped in a DateElement, while "Date" falls to the warning and is left
            // out.
            switch (type) {
                case "label":
                    LabelElement labelItem = new LabelElement(activity,
                            gson.fromJson(jsonItem, FGLabelJson.class));
                    items.add(labelItem);
                    break;
                case "text":
                    Label2Element text2item = new Label2Element(activity,
                            gson.fromJson(jsonItem, FGLabel2Json.class));
                    items.add(text2item);
                    break;
                case "entry":
                    InputBoxElement entryItem = new InputBoxElement(activity,
                            gson.fromJson(jsonItem, FGInputBoxJson.class));
                    items.add(entryItem);
                    break;
                case "list":
                    DropDownElement listItem = new DropDownElement(activity,
                            gson.fromJson(jsonItem, FGDropDownJson.class));
                    items.add(listItem);
                    break;
                case "date":
                    DateElement dateItem = new DateElement(activity,
                            gson.fromJson(jsonItem, FGDateJson.class));
                    items.add(dateItem);
                    break;
                case "button":
                    ButtonElement button = new ButtonElement(activity,
                            gson.fromJson(jsonItem, FGButtonJson.class));
                    items.add(button);
                    break;
                default:
                    Logger.logWarning(getClass().getName(), "Unknown Form Generator object type");
            }
        }
        //clear all the elements as they are already parsed into FormItems
        section.items = null;
    }

    /**
     * A 1 px full-width view whose look comes from the HorizontalDivider style, applied through a
     * ContextThemeWrapper because the view is built in code.
     */
    private void addDivider(Context context, ViewGroup parent) {
        View divider = new View(new ContextThemeWrapper(context, R.style.HorizontalDivider), null, 0);
        parent.addView(divider, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private void addTitle(Context context, ViewGroup parent, String title) {
        TextViewRL textView = new TextViewRL(activity);
        textView.setTextAppearance(context, R.style.ListSmallTextGrey);
        textView.setText(title);
        parent.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void render(
            @NonNull ViewGroup parent, @Nullable View.OnClickListener rightIconListener, int itemShapeType, @Nullable Object extra) {
        // Shape type 0 draws a divider, then a padded row holding the title when it is not empty,
        // followed by the children; shape type 1 draws only an unpadded row with the children; any
        // other value draws nothing.
        switch (itemShapeType) {
            case 0:
                addDivider(activity, parent);
                ViewGroup content = addRow(activity, parent, itemShapeType);
                if (!TextUtils.isEmpty(section.title))
                    addTitle(activity, content, section.title);
                // Each child gets the same listener, shape type and extra object, so the shape
                // choice applies to the whole section.
                for (FormItem item : items)
                    item.render(content, rightIconListener, itemShapeType, extra);
                break;
            case 1:
                content = addRow(activity, parent, itemShapeType);
                for (FormItem item : items)
                    item.render(content, rightIconListener, itemShapeType, extra);
                break;
        }
    }

    @Override
    public void setData(@NonNull FormRegistry registry) {
        // Passes the registry to each child in list order; the section stores nothing itself.
        for (FormItem item : items)
            item.setData(registry);
    }
}
