/*
 * Renders one text input from its model and validates what the user typed. render picks a layout
 * by kind. Kind 0 puts a label above a horizontal row holding the field and an optional side view.
 * Kind 1 places the field inside a TextInputLayout and adds no separate label. addInput creates
 * the field, applies the hint, read-only, length, masking and keyboard settings from the model,
 * and keeps a weak reference to the field. setData registers the element by name. validate later
 * reads the field through that reference and uses inputLayout to choose which validator overloads
 * to call.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGInputBoxJson;
import com.norvefen.ui.opensans.EditTextOSR;
import com.norvefen.ui.opensans.TextInputOSR;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.FontHelper;
import com.norvefen.util.InputValidator;
import com.norvefen.util.Logger;
import com.norvefen.util.ViewUtils;

import java.lang.ref.WeakReference;

public class InputBoxElement extends FormItem {
    public final FGInputBoxJson model;
    public WeakReference<EditText> inputRef;
    private final Activity activity;
    /**
     * Stays null unless render has run with kind 1.
     */
    private TextInputLayout inputLayout;

    public InputBoxElement(@NonNull Activity activity, @NonNull final FGInputBoxJson model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * Builds a horizontal row so the kind-0 field and its side view sit side by side.
     */
    @NonNull
    private ViewGroup createRow(@NonNull ViewGroup container) {
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(layout);
        return layout;
    }

    private void addInput(@NonNull ViewGroup container, int kind) {
        EditText editText;
        switch (kind) {
            case 1:
                editText = new TextInputOSR(activity);
                editText.setTextAppearance(activity, R.style.InsideInput);
                break;
            default:
                editText = new EditTextOSR(activity);
                editText.setTextAppearance(activity, R.style.WhiteFlatInput);
        }
        LinearLayout.LayoutParams layoutParams;
        // Kind 1 fills the width inside its TextInputLayout. Kind 0 uses width 0 with weight 1, so
        // the field takes whatever width of the row the side view leaves.
        if (kind == 1) {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        }
        int marginB = ConversionUtils.dpToPx(activity.getResources(), 8);
        layoutParams.setMargins(0, 0, 0, marginB);
        editText.setLayoutParams(layoutParams);
        // hidden side view, shown only for the phonebook keyboard
        TextView phonebookSideView = new TextView(activity);
        phonebookSideView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        phonebookSideView.setText("A");
        phonebookSideView.setVisibility(View.GONE);
        // Visibility is set before the side view is attached, and only kind 0 attaches it, so with
        // kind 1 it never appears, even with the phonebook keyboard.
        applyVisibility(phonebookSideView);
        applyConstraints(editText);
        // Tagging the field with this element lets code that holds only the view get back to the
        // element and its model.
        editText.setTag(this);
        container.addView(editText);
        if (kind == 0) {
            container.addView(phonebookSideView);
        }
        // Weakly held, so validate returns false once the field has been collected; before this
        // line inputRef is null.
        inputRef = new WeakReference<>(editText);
    }

    private void addLabel(@NonNull ViewGroup container, @Nullable String title) {
        TextView textView = new TextView(activity);
        textView.setTextAppearance(activity, R.style.FormWidgetText);
        textView.setText(title);
        container.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void applyConstraints(@NonNull EditText editText) {
        editText.setHint(model.placeholder);
        // Only the exact string "1" disables the field; any other value leaves it editable.
        if (!TextUtils.isEmpty(model.readOnly) && "1".equals(model.readOnly)) {
            editText.setEnabled(false);
        }
        // max must parse as an integer, and zero or negative values add no limit. An unparseable
        // value is logged and ignored. Example: "12" passes 12 to ViewUtils.setMaxLength.
        if (!TextUtils.isEmpty(model.max)) {
            try {
                int maxLength = Integer.parseInt(model.max);
                if (maxLength > 0) {
                    ViewUtils.setMaxLength(editText, maxLength);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // applyKeyboard runs after this, and setInputType replaces the whole type, so a recognized
        // keyboard value overrides the masked numeric type. Example: secured "1" with keyboard
        // "alphabet" ends as plain TYPE_CLASS_TEXT.
        if (!TextUtils.isEmpty(model.secured) && "1".equals(model.secured)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        applyKeyboard(editText);
    }

    private void applyVisibility(@NonNull TextView editText) {
        // Only the exact value "phonebook" shows the view; any other value, including null, leaves
        // it as it was.
        if ("phonebook".equals(model.keyboard)) {
            editText.setVisibility(View.VISIBLE);
        }
    }

    private void applyKeyboard(@NonNull EditText editText) {
        // Unknown keyboard values match no case and keep whatever input type was set before. "pin"
        // and "password" mask numeric and text input, and "textarea" allows several lines.
        if (!TextUtils.isEmpty(model.keyboard)) {
            switch (model.keyboard) {
                case "alphabet":
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case "numeric":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "phonebook":
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case "email":
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    break;
                case "pin":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    break;
                case "password":
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case "textarea":
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
            }
        }
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        // Kinds other than 0 and 1 render nothing and leave inputRef unset.
        switch (kind) {
            case 0:
                addLabel(container, model.title);
                addInput(createRow(container), kind);
                break;
            case 1: {
                inputLayout = new TextInputLayout(activity);
                AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                inputLayout.setLayoutParams(layoutParams);
                inputLayout.setHintTextAppearance(R.style.FormWidgetTextNewUI);
                inputLayout.setTypeface(FontHelper.getTypeface(activity, "fonts/OpenSans-Light.ttf"));
                container.addView(inputLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                addInput(inputLayout, kind);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setData(@NonNull FormRegistry formRegistry) {
        // Inputs without a name are not registered, and a later input with the same name replaces
        // an earlier one in the map.
        if (!TextUtils.isEmpty(model.name)) {
            formRegistry.inputs.put(model.name, this);
        }
    }

    /**
     * Checks run in order, and the first failure returns false. If mandatory is "1", it calls
     * validateMinLength with 1. A numeric min calls validateMinLength with that number. The
     * "email" keyboard calls validateEmail. Each check uses the TextInputLayout overload when
     * inputLayout exists and the EditText overload otherwise. Needs render to have run, since
     * inputRef is null before then.
     */
    public boolean validate() {
        EditText editText = inputRef.get();
        if (editText == null) {
            return false;
        }
        if (!TextUtils.isEmpty(model.mandatory) && "1".equals(model.mandatory)) {
            if (inputLayout != null) {
                if (!InputValidator.validateMinLength(inputLayout, editText, 1)) {
                    return false;
                }
            } else if (!InputValidator.validateMinLength(editText, 1)) {
                return false;
            }
        }
        // An unparseable min is logged and that check is skipped, so validation goes on to the
        // email check.
        if (!TextUtils.isEmpty(model.min)) {
            try {
                if (inputLayout != null) {
                    if (!InputValidator.validateMinLength(inputLayout, editText, Integer.parseInt(model.min))) {
                        return false;
                    }
                } else if (!InputValidator.validateMinLength(editText, Integer.parseInt(model.min))) {
                    return false;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (!TextUtils.isEmpty(model.keyboard) && model.keyboard.equals("email")) {
            if (inputLayout != null) {
                if (!InputValidator.validateEmail(inputLayout, editText, true)) {
                    return false;
                }
            } else if (!InputValidator.validateEmail(editText, true)) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(model.matchId)) {
        }
        return true;
    }
}
