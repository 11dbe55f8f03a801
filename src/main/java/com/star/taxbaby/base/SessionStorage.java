/*
 * Process-wide singleton, created lazily by storage(). It holds the logged-in user's name, id and
 * token (loaded from shared preferences by apply), the joined rooms, cached friend lists and a
 * free-form key/value store reached through static put/get. Static helpers turn friend data into
 * Session rows with the current user id as sender, save one session through SessionDao, and build
 * request signatures by sorting parameters by key, joining them as key=value pairs with &,
 * appending a salt and hashing with MD5. contacts() flattens the friend entity into one list and
 * rebuilds the friendMap index, which friendMap() builds on first use.
 */
package com.star.taxbaby.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.FriendStickEntity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.PreferencesUtils;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登入Session信息存储
 */
public class SessionStorage {
    /**
     * Created on the first storage() call; every static helper goes through this one instance.
     */
    private static SessionStorage storage;
    private BookFriendEntity allFriends;
    private FriendStickEntity stickyFriends;
    private BaseApplication application;
    /**
     * Keyed by friend IM username; null until contacts() runs, and again after clear().
     */
    private Map<String, BookFriendEntity.DataBean.FriendMapBean.TaxUser> friendMap;

    private String userName;
    private String userId;
    private String token;
    private Set<String> joinedRooms;

    /**
     * Untyped store: get casts to whatever type the caller expects, so a wrong type surfaces as a
     * ClassCastException where the caller uses the result.
     */
    private Map<String, Object> store = new HashMap<>();

    private SessionStorage() {
    }

    public static SessionStorage storage() {
        if (storage == null) {
            storage = new SessionStorage();
        }
        return storage;
    }

    /**
     * Returns the singleton so calls can be chained.
     */
    public static SessionStorage put(String key, Object entity) {
        SessionStorage storage = storage();
        storage.store.put(key, entity);
        return storage;
    }

    public static <T> T get(String key) {
        return getOrDefault(key, null);
    }

    /**
     * A missing key and a key stored with null both give def.
     */
    public static <T> T getOrDefault(String key, T def) {
        T entity = (T) storage().store.get(key);
        return entity == null ? def : entity;
    }

    /**
     * Each map supplies imUsername, avatar and realname; a missing key leaves that field null. The
     * unread count and text start empty, chatType and type are both "chat", and the time is now.
     */
    public static List<Session> transformSessionWithMap(List<Map<String, String>> friends) {
        List<Session> sessions = new ArrayList<>();
        for (Map<String, String> it: friends) {
            Session session = new Session();
            session.setFrom(storage().getUserId());
            session.setTo(it.get("imUsername"));
            session.setNotReadCount("");
            session.setAvatar(it.get("avatar"));
            session.setNickName(it.get("realname"));
            session.setChatType("chat");
            session.setText("");
            session.setTime(DataUtils.getTodayDateTimes());
            session.setType("chat");
            sessions.add(session);
        }
        return sessions;
    }

    /**
     * Same fields as transformSessionWithMap, taken from TaxUser objects through the Session
     * builder.
     */
    public static List<Session> transformSession(List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> friends) {
        List<Session> sessions = new ArrayList<>();
        for (BookFriendEntity.DataBean.FriendMapBean.TaxUser it: friends) {
            sessions.add(Session
                    .builder()
                    .setFrom(storage().getUserId())
                    .setTo(it.getFriendImUsername())
                    .setNotReadCount("")
                    .setAvatar(it.getAvatar())
                    .setNickName(it.getRealname())
                    .setChatType("chat")
                    .setText("")
                    .setTime(DataUtils.getTodayDateTimes())
                    .setType("chat")
                    .build());
        }
        return sessions;
    }

    /**
     * The department is stored as given and the message text is left empty. The row is saved with
     * the current activity as the DAO context.
     */
    public static void saveSession(String to, String chatType, String avatar, String nickName, String department) {
        // The sender is the stored userId, which stays null until apply or setUserId has run.
        String from = storage().getUserId();
        Session session = new Session();
        session.setFrom(from);
        session.setTo(to);
        session.setNotReadCount("");
        session.setAvatar(avatar);
        session.setDepartment(department);
        session.setNickName(nickName);
        session.setChatType(chatType);
        session.setText("");
        session.setTime(DataUtils.getTodayDateTimes());
        session.setType(chatType);

        // The DAO is given the current activity as its context, so a foreground activity must
        // exist when this is called.
        SessionDao dao = new SessionDao(BaseApplication.currentActivity());
        dao.save(session);
    }

    /**
     * Example: {b=[2], a=[1]} becomes "a=1&b=2&__salt__=..." before MD5. Only the first value of
     * each key is used. With no parameters the builder is empty, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String getSignByMap(MultiValueMap<String, Object> params) {

        List<CSEntity> mResults = new ArrayList<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            CSEntity cs = new CSEntity();
            cs.setNick(key);
            cs.setInitial(key);
            cs.setWholePy(key);
            Object obj = params.getValue(key, 0);
            cs.setValue(obj);
            mResults.add(cs);
        }
        // 根据A-Z排序
        Collections.sort(mResults, (lhs, rhs) -> {
            String py1 = lhs.getInitial();
            String py2 = rhs.getInitial();
            if (py1.equals(py2)) {
                return lhs.getNick().compareTo(rhs.getNick());
            } else {
                if ("#".equals(py1)) {
                    return 1;
                } else if ("#".equals(py2)) {
                    return -1;
                }
                return lhs.getInitial().compareTo(rhs.getInitial());
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        for (CSEntity ct : mResults) {
            stringBuilder.append(ct.getInitial()).append("=")
                    .append(ct.getValue()).append("&");
        }
        // Drops the trailing & before the salt is appended.
        String str = stringBuilder
                .substring(0, stringBuilder.length() - 1)
                + "&__salt__=YOUR_SIGN_SALT";
        return MD5.get32MD5Str(str);
    }

    /**
     * Same signature as the MultiValueMap overload, using each key's single string value directly.
     */
    public static String getSignByMap(Map<String, String> params) {

        List<CSEntity> mResults = new ArrayList<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            CSEntity cs = new CSEntity();
            cs.setNick(key);
            cs.setInitial(key);
            cs.setWholePy(key);
            String obj = params.get(key);
            cs.setValue(obj);
            mResults.add(cs);
        }
        // 根据A-Z排序
        Collections.sort(mResults, (lhs, rhs) -> {
            String py1 = lhs.getInitial();
            String py2 = rhs.getInitial();
            if (py1.equals(py2)) {
                return lhs.getNick().compareTo(rhs.getNick());
            } else {
                if ("#".equals(py1)) {
                    return 1;
                } else if ("#".equals(py2)) {
                    return -1;
                }
                return lhs.getInitial().compareTo(rhs.getInitial());
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        for (CSEntity ct : mResults) {
            stringBuilder.append(ct.getInitial()).append("=")
                    .append(ct.getValue()).append("&");
        }
        String str = stringBuilder
                .substring(0, stringBuilder.length() - 1)
                + "&__salt__=YOUR_SIGN_SALT";
        return MD5.get32MD5Str(str);
    }

    public void initialize(BaseApplication application) {
        this.application = application;
    }

    /**
     * For loginType "nsr" the display name comes from "realName", otherwise from "identity". The
     * "userName" preference becomes the userId. Missing keys give null.
     */
    public void apply(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferencesUtils.SPU, Context.MODE_PRIVATE);
        String loginType = sharedPreferences.getString("loginType", null);
        String userName = sharedPreferences.getString("nsr".equals(loginType) ? "realName" : "identity", null);
        setUserName(userName);
        String userId = sharedPreferences.getString("userName", null);
        setUserId(userId);
        setToken(sharedPreferences.getString("token", null));
    }

    public void setStickyFriends(FriendStickEntity entity) {
        stickyFriends = entity;
    }

    public void setAllFriends(BookFriendEntity entity) {
        allFriends = entity;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Set<String> getJoinedRooms() {
        return joinedRooms;
    }

    public void setJoinedRooms(Set<String> joinedRooms) {
        this.joinedRooms = joinedRooms;
    }

    /**
     * Only friend and room data are dropped; userName, userId, token and the key/value store are
     * kept.
     */
    public void clear() {
        allFriends = null;
        stickyFriends= null;
        joinedRooms = null;
        friendMap = null;
    }

    public List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> contacts() {
        List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> users = new ArrayList<>();
        // Any exception, such as a null data or list, is swallowed. users then keeps whatever was
        // added before it, for example agents without payers.
        try {
            if (allFriends != null) {
                users.addAll(allFriends.getData().getFriendMap().getTaxagentList());
                users.addAll(allFriends.getData().getFriendMap().getTaxpayerList());
            }
        } catch (Exception ignored) {
        }
        // Rebuilt on every call. A username present in both lists keeps the payer entry, because
        // payers are added after agents.
        friendMap = new HashMap<>();
        for (BookFriendEntity.DataBean.FriendMapBean.TaxUser it: users) {
            friendMap.put(it.getFriendImUsername(), it);
        }
        return users;
    }

    public List<String> stickyFriends() {
        // Returns the entity's own list when every level is non-null; otherwise a new empty list
        // each call.
        if (stickyFriends != null && stickyFriends.getData() != null && stickyFriends.getData().getFriendStickList() != null) {
            return stickyFriends.getData().getFriendStickList();
        }
        return new ArrayList<>();
    }

    public Map<String, BookFriendEntity.DataBean.FriendMapBean.TaxUser> friendMap() {
        // Built lazily through contacts() the first time, or after clear().
        if (friendMap == null) {
            contacts();
        }
        return friendMap;
    }
}
