/*
 * Tab whose web view starts at Net.getTab4Url(); everything else comes from BaseFragment.
 */
package com.torrito.wsapp.lyhht.ui.fragment;

import com.torrito.wsapp.lyhht.net.Net;
import com.torrito.wsapp.lyhht.ui.base.BaseFragment;

public class Tab4Fragment extends BaseFragment {

    @Override
    protected String getTabUrl() {
        return Net.getTab4Url();
    }
}
