/*
 * Collects form elements for lookup across pages: inputs and drop-downs by name, each label mapped
 * to the name its title refers to, and lists of drop-downs keyed by the id they depend on.
 */
package com.norvefen.formgen.view;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

public class FormRegistry {
    @NonNull
    public HashMap<String, InputBoxElement> inputs;
    @NonNull
    public HashMap<String, DropDownElement> dropDowns;
    @NonNull
    public HashMap<LabelElement, String> labels;
    @NonNull
    public HashMap<String, ArrayList<DropDownElement>> dependents;

    public FormRegistry() {
        inputs = new HashMap<>();
        dropDowns = new HashMap<>();
        labels = new HashMap<>();
        dependents = new HashMap<>();
    }
}
