/*
 * requestMemberAndThen() has an empty body and returns at once.
 */
package com.star.taxbaby.xmpp;

public class XMPPRoomRequester {

    public static void requestMemberAndThen() {
    }

}
