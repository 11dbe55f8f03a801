/*
 * Wraps table_msg in the shared database. insert maps each Msg getter to a column, queryMsg reads
 * one page back into Msg objects, and the update and delete methods act on a conversation or on
 * single rows. The database handle is opened once in the constructor from the DBHelper singleton
 * and kept for the object's life.
 */
package com.star.taxbaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat history. Every row is stored from the signed-in user's side: msg_from is me and msg_to is
 * the peer (or the room id), so a conversation is the pair (me, peer).
 */
public class ChatMsgDao {
    /**
     * Messages per page of history.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Writable handle from DBHelper; this class does not close it.
     */
    private SQLiteDatabase db;

    public ChatMsgDao(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Returns the new row id.
     */
    public int insert(Msg msg) {
        ContentValues values = new ContentValues();
        values.put("msg_uuid", msg.getUuid());
        values.put("msg_from", msg.getJid());
        values.put("msg_to", msg.getToUser());
        values.put("msg_type", msg.getType());
        values.put("msg_text", msg.getText());
        values.put("msg_date", msg.getDate());
        values.put("msg_is_coming", msg.getIsComing());
        values.put("msg_is_readed", msg.getIsReaded());
        values.put("msg_nickname", msg.getNickname());
        values.put("msg_avatar", msg.getAvatar());
        values.put("msg_identity", msg.getIdentity());
        values.put("msg_mlmsg", msg.getMlmsg());
        values.put("msg_path", msg.getPath());
        values.put("msg_width", msg.getWidth());
        values.put("msg_height", msg.getHeight());
        values.put("msg_prefix_name", msg.getPrefixName());
        values.put("msg_suffix_name", msg.getSuffixName());
        values.put("msg_voice_duration", msg.getVoiceDuration());
        values.put("msg_lat", msg.getLat());
        values.put("msg_lng", msg.getLng());
        values.put("msg_address", msg.getAddress());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        return (int) db.insert("table_msg", null, values);
    }

    /**
     * One page of the conversation, oldest first: the PAGE_SIZE messages that come before the
     * newest `offset` ones (offset 0 = the latest page). Secret messages ("1".equals(mlmsg)) are
     * burnt as a whole, so secret == true returns all of them.
     */
    public List<Msg> queryMsg(String me, String peer, int offset, boolean secret) {
        // The non-secret filter uses ifnull so that rows with a null mlmsg count as ordinary. Both
        // branches bind "1" as the third argument.
        String selection = "msg_from = ? and msg_to = ? and "
                + (secret ? "msg_mlmsg = ?" : "ifnull(msg_mlmsg, '') <> ?");
        // SQLite LIMIT "offset,count" skips the newest offset rows, then takes PAGE_SIZE. Example:
        // offset 40 gives messages 41 to 60 counting back from the newest.
        String limit = secret ? null : offset + "," + PAGE_SIZE;
        // Sorted newest first by msg_id so the limit takes the most recent page; the list is
        // reversed afterwards.
        Cursor cursor = db.query("table_msg", null, selection, new String[]{me, peer, "1"},
                null, null, "msg_id desc", limit);
        List<Msg> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Msg msg = new Msg();
            msg.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
            msg.setUuid(cursor.getString(cursor.getColumnIndex("msg_uuid")));
            msg.setJid(cursor.getString(cursor.getColumnIndex("msg_from")));
            msg.setToUser(cursor.getString(cursor.getColumnIndex("msg_to")));
            msg.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
            msg.setText(cursor.getString(cursor.getColumnIndex("msg_text")));
            msg.setDate(cursor.getString(cursor.getColumnIndex("msg_date")));
            // Integer and text columns are read with the types DBHelper created them with.
            msg.setIsComing(cursor.getInt(cursor.getColumnIndex("msg_is_coming")));
            msg.setIsReaded(cursor.getString(cursor.getColumnIndex("msg_is_readed")));
            msg.setNickname(cursor.getString(cursor.getColumnIndex("msg_nickname")));
            msg.setAvatar(cursor.getString(cursor.getColumnIndex("msg_avatar")));
            msg.setIdentity(cursor.getString(cursor.getColumnIndex("msg_identity")));
            msg.setMlmsg(cursor.getString(cursor.getColumnIndex("msg_mlmsg")));
            msg.setPath(cursor.getString(cursor.getColumnIndex("msg_path")));
            msg.setWidth(cursor.getInt(cursor.getColumnIndex("msg_width")));
            msg.setHeight(cursor.getInt(cursor.getColumnIndex("msg_height")));
            msg.setPrefixName(cursor.getString(cursor.getColumnIndex("msg_prefix_name")));
            msg.setSuffixName(cursor.getString(cursor.getColumnIndex("msg_suffix_name")));
            msg.setVoiceDuration(cursor.getString(cursor.getColumnIndex("msg_voice_duration")));
            msg.setLat(cursor.getString(cursor.getColumnIndex("msg_lat")));
            msg.setLng(cursor.getString(cursor.getColumnIndex("msg_lng")));
            msg.setAddress(cursor.getString(cursor.getColumnIndex("msg_address")));
            list.add(msg);
        }
        cursor.close();
        // Turns the newest-first rows into oldest-first order.
        Collections.reverse(list);
        return list;
    }

    public void updateAllMsgToRead(String me, String peer) {
        ContentValues values = new ContentValues();
        // Marks every stored row of the pair as read. Because rows are stored from my side, this
        // covers both directions.
        values.put("msg_is_readed", "1");
        db.update("table_msg", values, "msg_from = ? and msg_to = ?", new String[]{me, peer});
    }

    public void deleteMsgById(int id) {
        // The id is bound as text; SQLite's integer affinity on msg_id converts it for the
        // comparison.
        db.delete("table_msg", "msg_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteMsgByUUID(String uuid) {
        // Removes every row with this uuid.
        db.delete("table_msg", "msg_uuid = ?", new String[]{uuid});
    }
}
