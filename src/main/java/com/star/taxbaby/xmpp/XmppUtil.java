/*
 * sendMessage has an empty body, so it returns without using its arguments or throwing.
 */
package com.star.taxbaby.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppUtil {

    public static void sendMessage(XMPPConnection connection, String username, String grp, String message, String messageId) throws XMPPException {
    }

}
