/*
 * Parses a JSON string into a transaction description with type, user id, phone and amount, all
 * kept as strings. createFrom returns null for null or empty input and for any parse failure,
 * which is logged, so every caller must handle a null result.
 */
package com.norvefen.model.formgen;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvefen.util.Logger;

public class TransactionSyntax {
    // properties
    public String type;
    public String userid;
    public String phone;
    public String amount;

    @Nullable
    public static final TransactionSyntax createFrom(@Nullable String json) {
        TransactionSyntax s = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                s = (new Gson().fromJson(json, TransactionSyntax.class));
            } catch (Exception error) {
                Logger.logException(error);
                s = null;
            }
        }
        return s;
    }

    public static final transient String TYPE = "type";
}
