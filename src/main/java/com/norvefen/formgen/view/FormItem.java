/*
 * Base for generated-form pieces: each renders itself into a parent view group and may take data
 * from a FormRegistry, which the default setData ignores.
 */
package com.norvefen.formgen.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public abstract class FormItem {
    public abstract void render(
            @NonNull ViewGroup parent, @Nullable View.OnClickListener rightIconListener, int itemShapeType, @Nullable Object extra);

    public void setData(@NonNull FormRegistry registry) {
    }
}
