/*
 * ToolBarOptions preset with no logo (id 0) and navigation enabled using title_bar_back.
 */
package com.star.taxbaby.entity;

import com.star.taxbaby.R;

public class NimToolBarOptions extends ToolBarOptions {
    public NimToolBarOptions() {
        this.logoId = 0;
        this.navigateId = R.drawable.title_bar_back;
        this.isNeedNavigate = true;
    }
}
