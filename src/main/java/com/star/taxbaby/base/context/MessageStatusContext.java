package com.star.taxbaby.base.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread message counts per conversation (peer id or room id), kept in memory for the login.
 */
public class MessageStatusContext {
    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized void initialize() {
        counts.clear();
    }

    /**
     * One more unread message in this conversation.
     */
    public static synchronized void update(String conversationId) {
        Integer count = counts.get(conversationId);
        counts.put(conversationId, count == null ? 1 : count + 1);
    }

    public static synchronized int count(String conversationId) {
        Integer count = counts.get(conversationId);
        return count == null ? 0 : count;
    }

    /**
     * The conversation has been read.
     */
    public static synchronized void clear(String conversationId) {
        counts.remove(conversationId);
    }
}
