/*
 * Label widget definition of type "label" with its value, image, font size and font name, all kept
 * as strings.
 */
package com.norvefen.model.formgen;

public class FGLabelJson extends FGWidgetBaseJson {
    public static final transient String TYPE = "label";

    public String value;
    public String image;
    public String fontSize;
    public String fontName;
}
