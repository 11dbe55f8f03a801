/*
 * Combines Smack's incoming-chat, outgoing-chat and raw-stanza callbacks in one type, so
 * XMPPConnectionManager.listen can register a single object for all three.
 */
package com.star.taxbaby.xmpp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityBareJid;

/**
 * 消息监听器
 */
public interface XMPPMessageListener extends IncomingChatMessageListener, OutgoingChatMessageListener, StanzaListener{

    /**
     * Receives every Message stanza on the connection, including offline messages delivered during
     * login.
     */
    @Override
    void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException;

    @Override
    void newIncomingMessage(EntityBareJid from, Message message, Chat chat);

    @Override
    void newOutgoingMessage(EntityBareJid to, Message message, Chat chat);

}
