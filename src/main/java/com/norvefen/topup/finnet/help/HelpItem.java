/*
 * Holds one help entry's title and body text, plus an expanded flag that starts false and that
 * HelpChildAdapter toggles.
 */
package com.norvefen.topup.finnet.help;

public class HelpItem {

    public String title;
    public String content;
    public boolean expanded;

    public HelpItem(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
