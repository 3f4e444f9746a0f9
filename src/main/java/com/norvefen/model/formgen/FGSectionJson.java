/*
 * Page section whose items remain an unparsed Gson JsonArray rather than typed widget objects.
 */
package com.norvefen.model.formgen;

import com.google.gson.JsonArray;

public class FGSectionJson extends FGWidgetBaseJson {

    public JsonArray items;
}
