/*
 * Holds one collapsible help section: an icon resource, a title and its HelpItem entries. Its
 * expanded flag starts false until HelpGroupAdapter toggles it.
 */
package com.norvefen.topup.finnet.help;

import java.util.List;

public class HelpGroup {

    public int iconRes;
    public String title;
    public List<HelpItem> children;
    public boolean expanded;

    public HelpGroup(int icon, String title, List<HelpItem> children) {
        this.iconRes = icon;
        this.title = title;
        this.children = children;
    }
}
