/*
 * Builds the first page for a navigator, choosing from its display mode which MGDef gets
 * createPageView. Fragment and FullActivity render the given menu itself; PartialActivity renders
 * only the child at partialIndex, so index 2 renders menu.items[2]. A null menu or null item array
 * adds no page.
 */
package com.norvefen.menugen;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.model.menugen.MGDef;

public class PageRenderer {
    public static final void render(@NonNull PageNavigator navigator, @Nullable MGDef menu) {
        if (menu != null) {
            switch (navigator.mode) {
                case Fragment:
                case FullActivity:
                    menu.createPageView(navigator, true);
                    break;
                case PartialActivity:
                    if (menu.items != null) {
                        menu.items[navigator.partialIndex].createPageView(navigator, true);
                    }
                    break;
            }
        }
    }
}
