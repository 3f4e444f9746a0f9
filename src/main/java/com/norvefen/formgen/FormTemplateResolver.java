/*
 * Fills a flat JSON object of string values from live form state. Each value starting with "@" is
 * replaced through resolveReference, which looks the name up among dropdowns first and then text
 * inputs.
 */
package com.norvefen.formgen;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.norvefen.formgen.view.DropDownElement;
import com.norvefen.formgen.view.FormRegistry;
import com.norvefen.formgen.view.InputBoxElement;
import com.norvefen.util.Logger;

import java.lang.reflect.Type;
import java.util.Map;

public class FormTemplateResolver {
    public static final String resolveJsonVariables(@NonNull String template, @NonNull FormRegistry registry) {
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedTreeMap<String, String>>() {
        }.getType();

        try {
            LinkedTreeMap<String, String> map = gson.fromJson(template, type);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();

                if (!TextUtils.isEmpty(value) && value.startsWith("@")) {
                    entry.setValue(resolveReference(value, registry));
                }
            }
            return gson.toJson(map);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    public static final String resolveReference(String input, @NonNull FormRegistry registry) {
        if (TextUtils.isEmpty(input) || (!input.startsWith("@") && !input.startsWith("$")))
            return input;

        // The key is the first dot-separated part without its prefix character, so "@cust.name"
        // looks up "cust". A dropdown with an empty value falls through to the inputs, and an
        // unknown key gives null.
        String[] parts = input.split("\\.");
        String head = parts[0];
        String key = head.substring(Math.min(1, head.length()), head.length());

        DropDownElement dropDown = registry.dropDowns.get(key);
        if (dropDown != null) {
            String value = dropDown.selectedValue();
            if (!TextUtils.isEmpty(value)) return value;
        }

        InputBoxElement inputBox = registry.inputs.get(key);
        if (inputBox != null) {
            EditText inputText = inputBox.inputRef.get();
            return inputText != null ? inputText.getText().toString() : null;
        }

        return null;
    }

}
