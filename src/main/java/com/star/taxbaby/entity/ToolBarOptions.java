/*
 * Plain toolbar settings: logo, title and navigation resource ids, title text, navigate switch.
 */
package com.star.taxbaby.entity;

public class ToolBarOptions {

    public int logoId;
    public int titleId;
    public int navigateId;
    public String titleString;
    public boolean isNeedNavigate;
}
