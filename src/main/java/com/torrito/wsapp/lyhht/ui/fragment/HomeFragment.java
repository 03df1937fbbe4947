/*
 * Tab whose web view starts at Net.getTab1Url(); everything else comes from BaseFragment.
 */
package com.torrito.wsapp.lyhht.ui.fragment;

import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.base.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Override
    protected String getTabUrl() {
        return Net.getTab1Url();
    }
}
