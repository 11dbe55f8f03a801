/*
 * Receives row taps and long presses, each with the row view and its position.
 */
package com.star.taxbaby.ui.adapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

}
