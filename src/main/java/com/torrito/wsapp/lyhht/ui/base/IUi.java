/*
 * Two-method setup contract for screens: one builds the views, the other wires their events.
 */
package com.torrito.wsapp.lyhht.ui.base;

public interface IUi {

    void initViews();

    void initEvents();
}
