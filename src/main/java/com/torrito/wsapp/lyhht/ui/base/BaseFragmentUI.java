package com.torrito.wsapp.lyhht.ui.base;

/**
 * 带fragment的界面(BaseUI已是FragmentActivity)
 */
public class BaseFragmentUI extends BaseUI {
}
