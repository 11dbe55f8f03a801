package com.star.taxbaby.base;

import android.content.Context;

import com.star.taxbaby.entity.BookFriendEntity;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Told when the user logs in, logs out, or is forced off (socket lost, invalid token).
 */
public interface UserSessionStatusListener {

    void onLogin(Context context, Response<String> response, BookFriendEntity entities);

    void onLogout(Context context);

    void onUserSocketDisconnected(Context context, String message);
}
