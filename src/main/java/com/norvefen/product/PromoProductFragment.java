/*
 * Product list tab that sets catalogType to "2" in onCreate, before any list request reads it.
 */
package com.norvefen.product;

import android.os.Bundle;

public class PromoProductFragment extends ProductListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalogType = "2";
    }
}
