/*
 * Label variant of type "text" that adds a text field to the inherited label fields.
 */
package com.norvefen.model.formgen;

public class FGLabel2Json extends FGLabelJson {
    public static final transient String TYPE = "text";

    public String text;
}
