package com.norvefen.formgen.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.model.formgen.FGButtonJson;

/**
 * View tag of a form button: what it does (next, transaction, back, cancel), the syntax template
 * of a transaction and the transaction type (bill, prepaid, ticket, ...).
 */
public class ButtonTag {
    public final String action;
    public final String template;
    public final String type;

    public ButtonTag(@Nullable String action, @Nullable String template, @Nullable String type) {
        this.action = action;
        this.template = template;
        this.type = type;
    }

    public ButtonTag(@NonNull FGButtonJson button) {
        this(button.kind, button.action, button.command);
    }
}
