/*
 * Text-entry widget definition of type "entry". Flags such as mandatory, readOnly and secured, and
 * the min and max limits, stay raw strings as read from JSON. keyboard holds one of the KEYB
 * constants declared below.
 */
package com.norvefen.model.formgen;

public class FGInputBoxJson extends FGWidgetBaseJson {
    public static final transient String TYPE = "entry";

    public String mandatory;

    public String readOnly;

    public String matchId;

    public String secured;

    public String placeholder;

    public String min;

    public String max;

    public String keyboard;

    public String value;
    // keyboard types
    public static final transient String KEYB_ALPHABET = "alphabet";
    public static final transient String KEYB_NUMERIC = "numeric";
    public static final transient String KEYB_EMAIL = "email";
    public static final transient String KEYB_PHONEBOOK = "phonebook";
    public static final transient String KEYB_TEXTAREA = "textarea";
    public static final transient String KEYB_PIN = "pin";
    public static final transient String KEYB_PASSWORD = "password";
}
