package com.star.taxbaby.ui.widget;

/**
 * Implemented by items that expose an index string through getIndex().
 */
public interface Indexable {

    String getIndex();

}
