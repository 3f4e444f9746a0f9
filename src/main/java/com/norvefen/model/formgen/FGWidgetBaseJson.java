/*
 * Shared base for form widget models, giving each a title and name; type_key holds "type", the
 * JSON field for a widget's type.
 */
package com.norvefen.model.formgen;

public abstract class FGWidgetBaseJson {
    public String title;

    public String name;

    public static final transient String type_key = "type";
}
