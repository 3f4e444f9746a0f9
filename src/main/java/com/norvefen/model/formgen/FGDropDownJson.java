/*
 * List widget definition of type "list"; list_items holds keyed sets, each with its own title and
 * value choices, alongside a list_dependencyId.
 */
package com.norvefen.model.formgen;

public class FGDropDownJson extends FGWidgetBaseJson {
    public static final transient String TYPE = "list";

    public String list_dependencyId;
    public Set[] list_items;

    public static class Set {
        public String key;
        public Item[] choices;
    }

    public static class Item {
        public String title;
        public String value;
    }
}
