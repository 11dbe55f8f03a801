/*
 * Caches room names by room id in a static map shared by the whole process. recognizeRoom reads
 * data.roomName from a parsed room message and stores it; knownRoom and getName then answer from
 * the cache.
 */
package com.star.taxbaby.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 用以保存消息中提取的实体信息
 */
public class MessageStorage {

    public static class RoomStore {
        private static Map<String, String> nameStore = new HashMap<>();

        public static boolean knownRoom(String roomId) {
            return nameStore.containsKey(roomId);
        }

        public static String getName(String roomId) {
            return nameStore.get(roomId);
        }

        /**
         * roomMessage must hold a "data" map of strings. Calling again for the same room
         * overwrites the stored name.
         */
        public static String recognizeRoom(String roomId, Map<String, Object> roomMessage) {
            Map<String, String> data = (Map<String,String>)roomMessage.get("data");
            String roomName = data.get("roomName");
            nameStore.put(roomId, roomName);
            return roomName;
        }
    }

}
