/*
 * Hands out, by position, items whose index string a widget can read.
 */
package com.star.taxbaby.ui.widget;

public interface IndexAdapter {

    Indexable getItem(int position);


}
