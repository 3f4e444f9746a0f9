/*
 * Renders one form page and forwards setData to its sections. The constructor turns each section
 * of the model into a FormSectionView, then nulls page.sections, so sections is the only copy
 * afterwards. render first adds a vertical page container. For kind 0 it then builds a full
 * screen: a toolbar with a back button, a colored header with the page title, a scrolling area
 * holding the sections, and one or two buttons below it. For kind 1 it stacks the sections
 * directly and adds only the first button of kind "transaction". Every button this class adds gets
 * a ButtonTag and the caller's single click listener.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGButtonJson;
import com.norvefen.model.formgen.FGPageJson;
import com.norvefen.model.formgen.FGSectionJson;
import com.norvefen.ui.button.HomeSingleButton;
import com.norvefen.ui.button.LeftRightButtons;
import com.norvefen.ui.button.SingleButton;
import com.norvefen.ui.roboto.TextViewRL;
import com.norvefen.ui.toolbar.PageToolbar;
import com.norvefen.util.ConversionUtils;

import java.util.ArrayList;

public class PageElement extends FormItem {
    public final FGPageJson page;
    public ArrayList<FormSectionView> sections;
    private final Activity activity;

    public PageElement(@NonNull Activity activity, @NonNull final FGPageJson page) {
        this.activity = activity;
        this.page = page;
        this.sections = new ArrayList<>();
        // page.sections must be non-null here, or the loop throws.
        for (FGSectionJson section : page.sections) {
            this.sections.add(new FormSectionView(activity, section));
        }
        page.sections = null;
    }

    private ViewGroup createContainer(@NonNull ViewGroup container, int kind) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Kind 0 fills the parent in both directions and gets the page background color. Kind 1
        // only wraps its height. Other kinds get full-size params with no background.
        if (kind == 1) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (kind == 0) {
            layout.setBackgroundColor(ContextCompat.getColor(
                    activity, R.color.primary_background_color));
        }
        container.addView(layout);
        return layout;
    }

    /**
     * A horizontal header row in the primary color, at least the dpToPx value for 48 tall, holding
     * only the page title.
     */
    private void addHeader(@NonNull ViewGroup container) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setMinimumHeight(ConversionUtils.dpToPx(activity.getResources(), 48));
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_color));
        addTitle(layout, page.title);
        container.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void addToolbar(@NonNull ViewGroup container,
                            @Nullable View.OnClickListener onClickListener) {
        PageToolbar pageToolbar = new PageToolbar(activity);
        pageToolbar.setBackItem("   ", null);
        container.addView(pageToolbar);
        View btnBack = pageToolbar.findViewById(R.id.btnBack);
        // The back view is looked up by id inside the toolbar and wired only if it is found. Its
        // ButtonTag is built from "back" and two nulls, and it goes to the same shared listener as
        // the form buttons.
        if (btnBack != null) {
            btnBack.setTag(new ButtonTag("back", null, null));
            btnBack.setOnClickListener(onClickListener);
        }
    }

    private void addTitle(@NonNull ViewGroup container, @Nullable String title) {
        TextViewRL textView = new TextViewRL(new ContextThemeWrapper(
                activity, R.style.PageHeaderText), null, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ConversionUtils.dpToPx(activity.getResources(), 16), 0, 0, 0);
        // 16 is Gravity.CENTER_VERTICAL, which centers the title vertically within the header row.
        layoutParams.gravity = 16;
        textView.setLayoutParams(layoutParams);
        textView.setText(title);
        container.addView(textView);
    }

    private ViewGroup addScrollContainer(@NonNull ViewGroup container) {
        ScrollView scrollView = new ScrollView(activity);
        // Height 0 with weight 1 makes the scroll view take whatever vertical space the toolbar,
        // header and buttons leave. fillViewport stretches the inner layout to at least that
        // height, so its background covers the whole area.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        scrollView.setFillViewport(true);
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_background_color));
        scrollView.addView(layout);
        container.addView(scrollView);
        return layout;
    }

    private void addButtons(@NonNull ViewGroup container,
                            @Nullable View.OnClickListener onClickListener) {
        // Buttons appear only when there are exactly one or two, using SingleButton or
        // LeftRightButtons; with none, or with three or more, nothing is added. The views are
        // found by id inside those widgets, and each gets a ButtonTag of its model plus the shared
        // listener.
        if (page.buttons != null && page.buttons.length > 0) {
            if (page.buttons.length == 1) {
                FGButtonJson buttonJson = page.buttons[0];
                SingleButton buttonWidget = new SingleButton(activity);
                buttonWidget.setParam(buttonJson.title);
                container.addView(buttonWidget);
                View btn = buttonWidget.findViewById(R.id.btnMiddle);
                btn.setTag(new ButtonTag(buttonJson));
                btn.setOnClickListener(onClickListener);
            } else if (page.buttons.length == 2) {
                FGButtonJson leftButtonJson = page.buttons[0], rightButtonJson = page.buttons[1];
                LeftRightButtons buttonWidget = new LeftRightButtons(activity);
                buttonWidget.setTexts(leftButtonJson.title, rightButtonJson.title);
                container.addView(buttonWidget);
                View leftButton = buttonWidget.findViewById(R.id.btnLeft);
                leftButton.setTag(new ButtonTag(leftButtonJson));
                leftButton.setOnClickListener(onClickListener);
                View rightButton = buttonWidget.findViewById(R.id.btnRight);
                rightButton.setTag(new ButtonTag(rightButtonJson));
                rightButton.setOnClickListener(onClickListener);
            }
        }
    }

    private void addTransactionButton(@NonNull ViewGroup container,
                                      @Nullable View.OnClickListener onClickListener) {
        if (page.buttons != null && page.buttons.length > 0) {
            FGButtonJson buttonJson = null;
            int idx;
            // The first button whose kind equals "transaction", ignoring case, wins, and later
            // ones are skipped. Every button checked before a match needs a non-null kind, or
            // equalsIgnoreCase throws.
            for (idx = 0; idx < page.buttons.length; idx++) {
                if (page.buttons[idx].kind.equalsIgnoreCase("transaction")) {
                    buttonJson = page.buttons[idx];
                    break;
                }
            }
            // Without a transaction button, a kind-1 page gets no button at all.
            if (buttonJson != null) {
                HomeSingleButton buttonWidget = new HomeSingleButton(activity);
                buttonWidget.setParam(buttonJson.title);
                container.addView(buttonWidget);
                View btn = buttonWidget.findViewById(R.id.btnMiddle);
                btn.setTag(new ButtonTag(buttonJson));
                btn.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        ViewGroup pageContainer = createContainer(container, kind);
        switch (kind) {
            case 0:
                addToolbar(pageContainer, onClickListener);
                addHeader(pageContainer);
                // Sections go into the scroll container, and the buttons are added to pageContainer
                // after it, so they sit below the scrolling area.
                ViewGroup scrollContent = addScrollContainer(pageContainer);
                for (FormSectionView section : sections) {
                    section.render(scrollContent, onClickListener, kind, data);
                }
                addButtons(pageContainer, onClickListener);
                break;
            case 1:
                // Kind 1 has no toolbar, header or scroll view; the sections go straight into the
                // wrap-height container.
                for (FormSectionView section : sections) {
                    section.render(pageContainer, onClickListener, kind, data);
                }
                addTransactionButton(pageContainer, onClickListener);
                break;
            // Other kinds leave only the empty container added by createContainer.
            default:
                break;
        }
    }

    @Override
    public void setData(@NonNull FormRegistry formRegistry) {
        for (FormSectionView section : sections) {
            section.setData(formRegistry);
        }
    }
}
