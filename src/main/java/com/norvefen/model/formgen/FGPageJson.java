/*
 * One form page: its sections of widgets and its buttons, plus the inherited title and name.
 */
package com.norvefen.model.formgen;

public class FGPageJson extends FGWidgetBaseJson {

    public FGSectionJson[] sections;
    public FGButtonJson[] buttons;
}
