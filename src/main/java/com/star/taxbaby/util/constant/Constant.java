/*
 * Defines the key under which a single gesture password value is stored.
 */
package com.star.taxbaby.util.constant;

public class Constant {

	/**
	 * shareperference存储数据的key值，单个数据的key
	 */
	public final static String GESTURE_PASSWORD = "GesturePassword";
}
