/*
 * Adds nothing to LabelElement; it only lets an FGLabel2Json model render and register as an
 * ordinary label.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.norvefen.model.formgen.FGLabel2Json;

public class Label2Element extends LabelElement {
    public Label2Element(@NonNull Activity activity, @NonNull final FGLabel2Json model) {
        super(activity, model);
    }
}
