/*
 * Copies an array into a new, modifiable ArrayList in the same order.
 */
package com.norvefen.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {

    public final static <T> ArrayList<T> toArrayList(@NonNull T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
