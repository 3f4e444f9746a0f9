/*
 * Form-definition data for a button widget, identified by the type string "button". kind holds one
 * of the KIND constants, such as next, back, cancel, transaction or upload, and command one of the
 * COMMAND constants. The constants are static, so Gson does not map them; only kind, command,
 * image and action come from JSON.
 */
package com.norvefen.model.formgen;

public class FGButtonJson extends FGWidgetBaseJson {
    public static final transient String TYPE = "button";

    // KIND of button
    public static final transient String KIND_EVENT = "event";
    public static final transient String KIND_NEXT = "next";
    public static final transient String KIND_BACK = "back";
    public static final transient String KIND_CANCEL = "cancel";
    public static final transient String KIND_TRANSACTION = "transaction";
    public static final transient String KIND_UPLOAD = "upload";

    // COMMAND of button
    public static final transient String COMMAND_BILL = "bill";
    public static final transient String COMMAND_PREPAID = "prepaid";
    public static final transient String COMMAND_TICKET = "ticket";
    public static final transient String COMMAND_TRANSFER = "transfer";
    public static final transient String COMMAND_REMOTE = "remote";

    public String kind;
    public String command;
    public String image;
    public String action;
}
