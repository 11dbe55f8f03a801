/*
 * Callback accepting two values of separate types, returning nothing.
 */
package com.star.taxbaby.util;

public interface TwiceConsumer<T, V> {

    void apply(T first, V second);

}
