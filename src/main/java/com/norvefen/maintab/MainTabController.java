package com.norvefen.maintab;

/**
 * What the main screen offers to the routes and the sidebar.
 */
public interface MainTabController {
    void openSidebar();

    /**
     * Called by the sidebar after an item that closes it was clicked.
     */
    void refresh();
}
