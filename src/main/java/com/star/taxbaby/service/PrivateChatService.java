/*
 * Holds a single static on/off flag shared by the whole process. open, close and setOpen write it,
 * and isOpen reads it.
 */
package com.star.taxbaby.service;

public class PrivateChatService {

  private static boolean open;

  public static void open() {
    PrivateChatService.open = true;
  }

  public static void close() {
    PrivateChatService.open = false;
  }

  public static boolean isOpen() {
    return PrivateChatService.open;
  }

  public static void setOpen(boolean open) {
    PrivateChatService.open = open;
  }
}
