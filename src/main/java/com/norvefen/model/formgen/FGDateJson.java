/*
 * Date widget definition of type "date"; mode holds one of the date, time or datetime constants.
 */
package com.norvefen.model.formgen;

public class FGDateJson extends FGWidgetBaseJson {
    public static final transient String TYPE = "date";

    // mode
    public static final transient String MODE_DATE = "date";
    public static final transient String MODE_TIME = "time";
    public static final transient String MODE_DATETIME = "datetime";

    public String mode;
}
