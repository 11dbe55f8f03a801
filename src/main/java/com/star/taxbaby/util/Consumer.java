package com.star.taxbaby.util;

/**
 * A callback that takes one value and returns nothing.
 */
public interface Consumer<T> {

    void apply(T value);

}
