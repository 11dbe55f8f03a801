package com.star.taxbaby.view.asr.wakeup;

/**
 * Details of a wake-up event, handed to IWakeupListener. The app does not use wake-up words.
 */
public class WakeUpResult {
}
