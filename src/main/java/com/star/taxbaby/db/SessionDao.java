/*
 * Reads and writes rows of table_session, the local list of chat conversations, through a writable
 * database taken from DBHelper.getInstance. save is the entry point for new messages. It drops
 * messages sent to oneself. For a single chat whose department is unknown, it first fetches the
 * friend's details over HTTP and writes only once the reply arrives. It then posts the session on
 * EventBus so the list can refresh. Writing goes through updateOrSave, which updates the existing
 * row for the pair or inserts a new one; queryAllSessions feeds the list, and the remaining
 * methods mark, delete or clear rows.
 */
package com.star.taxbaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionDao {
    /**
     * Shared by every method of this instance; opened in the constructor and never closed here.
     */
    private SQLiteDatabase db;

    public SessionDao(Context context, int dbVersion) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    public SessionDao(Context context) {
        db = DBHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * 判断某个from和to的session是否有数据
     */
    public boolean hasSession(String fromUser, String to) {
        Cursor cursor = db
                .query("table_session", new String[]{"*"},
                        "session_from = ? and session_to = ?", new String[]{fromUser, to},
                        null, null, null);
        boolean found = false;
        // The loop only walks the cursor to its end, so found becomes true as soon as at least one
        // row matches the exact from/to pair.
        while (cursor.moveToNext()) {
            found = true;
        }
        cursor.close();
        return found;
    }

    /**
     * 插入某个聊天记录
     */
    public void insertSession(Session session) {
        //存入sql
        ContentValues contentValues = new ContentValues();
        // Every column except session_id is set here; session_id is left for the database to fill
        // and is read back by queryAllSessions.
        contentValues.put("session_from", session.getFrom());
        contentValues.put("session_time", session.getTime());
        contentValues.put("session_content", session.getText());
        contentValues.put("session_to", session.getTo());
        contentValues.put("session_type", session.getType());
        contentValues.put("session_isdispose", session.getIsdispose());
        contentValues.put("session_avatar", session.getAvatar());
        contentValues.put("session_department", session.getDepartment());
        contentValues.put("session_chat_type", session.getChatType());
        contentValues.put("session_nick_name", session.getNickName());
        // A second call for the same from/to adds another row; updateOrSave is the path that keeps
        // one row per pair.
        db.insert("table_session", null, contentValues);
    }

    /**
     * 查询所有群聊或单聊的session列表
     */
    public List<Session> queryAllSessions(String fromUser, String chatType) {
        List<Session> sessions = new ArrayList<Session>();
        // Filters by chat type and owner and sorts by session_time descending, so the newest
        // conversation comes first; for example chatType "groupchat" returns only fromUser's group
        // conversations.
        Cursor cursor = db
                .query("table_session", new String[]{"*"}, "session_chat_type = ? and session_from = ? ",
                        new String[]{chatType, fromUser},
                        null, null, "session_time desc");

        while (cursor.moveToNext()){
            Session session = new Session();
            // session_id is read as an int and turned into text, for example 7 becomes "7", the
            // form updateSessionToDisPose takes.
            String id = cursor.getInt(cursor.getColumnIndex("session_id")) + "";
            String from = cursor.getString(cursor.getColumnIndex("session_from"));
            String time = cursor.getString(cursor.getColumnIndex("session_time"));
            String text = cursor.getString(cursor.getColumnIndex("session_content"));
            String type = cursor.getString(cursor.getColumnIndex("session_type"));
            String to = cursor.getString(cursor.getColumnIndex("session_to"));
            String disPose = cursor.getString(cursor.getColumnIndex("session_isdispose"));
            String avatar = cursor.getString(cursor.getColumnIndex("session_avatar"));
            String department= cursor.getString(cursor.getColumnIndex("session_department"));
            String chatType1 = cursor.getString(cursor.getColumnIndex("session_chat_type"));
            String nickName = cursor.getString(cursor.getColumnIndex("session_nick_name"));

            session.setId(id);
            // The unread count is not a column of this table, so every returned session starts at
            // "0".
            session.setNotReadCount("0");
            session.setFrom(from);
            session.setTime(time);
            session.setText(text);
            session.setTo(to);
            session.setType(type);
            session.setIsdispose(disPose);

            session.setAvatar(avatar);
            session.setDepartment(department);
            session.setChatType(chatType1);
            session.setNickName(nickName);


            sessions.add(session);
        }
        cursor.close();
        return sessions;
    }

    /**
     *保存Session消息
     */
    public void save(Session session) {
        //自己发消息给自己的情况，直接返回；
        if(!"".equals(session.getTo())&&session.getTo().equals(session.getFrom())){
            // Skips only when to is non-empty and equal to from; an empty to goes on to the
            // chat-type check.
            return;
        }

        //单聊且没有部门信息时，创建session前先从服务器查询基本信息
        if (!"groupchat".equals(session.getChatType()) && session.getDepartment() == null) {
            // Runs for any chat type other than "groupchat" whose department is null; the request
            // is asynchronous, so save returns before anything is written.
            NoHttpRequestManager.addRequest(RequestParams.builder()
                    .what(NoHttpRequestResultHandler.USER_DETAIL)
                    .url("https://im-server.example/SBB/client/imApp/findFriendByImUsername")
                    .withParam("imUserName", session.getTo())
                    .withIdentity()
                    .build())
                    .success(response -> {
                        RequestResultParser result = RequestResultParser.parse(response.get());
                        if (result.result()) {
                            List friendList = (List) result.get("friendList");
                            if (friendList != null && friendList.size() != 0) {
                                // Only the first entry of friendList is used; its fields fill
                                // department, nick name and avatar before the row is written.
                                Map tempFriend = (Map) friendList.get(0);
                                session.setDepartment((String) tempFriend.get("nickname"));
                                session.setNickName((String) tempFriend.get("realname"));
                                session.setAvatar((String) tempFriend.get("avatar"));
                                // Writing and posting happen only on this branch, so when
                                // friendList is null or empty the session is neither stored nor
                                // announced.
                                updateOrSave(session);
                                // 查询返回后才写入，通知会话列表刷新
                                EventBus.getDefault().post(session);
                            }
                        } else {
                            // On a failed result nothing is saved, so this conversation does not
                            // appear in the list.
                            Log.e("===好友信息", "由于查询出错，好友的会话无法显示！");
                        }
                    });
        } else {
            // Group chats, and single chats that already carry a department, are written at once
            // without a network call.
            updateOrSave(session);
        }
    }

    /**
     * 更新或者保存session
     */
    private synchronized void updateOrSave(Session session) {
        // synchronized keeps the existence check and the following insert together, so the network
        // callback and a direct save on the same DAO cannot both insert a row for one pair. The
        // lookup uses the stored user id as from and the session's to.
        if (hasSession(SessionStorage.storage().getUserId(), session.getTo())) {
            //更新session数据
            updateSession(session);
        } else {
            //保存session
            insertSession(session);
        }
    }

    /**
     * 更新session
     */
    private long updateSession(Session session) {
        // Only type, time, content and chat type are refreshed; avatar, department, nick name and
        // the disposed flag keep their stored values. The result is the number of rows changed.
        ContentValues value = new ContentValues();
        value.put("session_type", session.getType());
        value.put("session_time", session.getTime());
        value.put("session_content", session.getText());
        value.put("session_chat_type", session.getChatType());
        return db.update("table_session", value,
                "session_from = ? and session_to = ?", new String[]{session.getFrom(), session.getTo()});
    }

    /**
     * 将该id的session标记为已处理
     */

    public void updateSessionToDisPose(String id) {
        ContentValues value = new ContentValues();
        // Sets the flag to "1"; an id with no matching row changes nothing.
        value.put("session_isdispose", "1");
        db.update("table_session", value, "session_id = ? ", new String[]{id});
    }

    /**
     * 删除该from和to的session
     */
    public long deleteSession(Session session) {
        // Removes every row for this from/to pair and returns how many were deleted, 0 if none
        // matched.
        return db.delete("table_session", "session_from=? and session_to=?",
                new String[]{session.getFrom(), session.getTo()});
    }

    /**
     * 删掉所有session信息
     */
    public void deleteTableData() {
        // A null where clause deletes all rows, whatever user they belong to.
        db.delete("table_session", null, null);
    }

}
