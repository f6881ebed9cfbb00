/*
 * Callback that receives the DynamicMenu item a user selected.
 */
package com.norralix.aiww2017.Interfaces;

import com.norralix.aiww2017.model.DynamicMenu;

public interface MenuHomeClicked {
    void clickMenuItem(DynamicMenu menu);
}
