// Stand-in for the Tencent IM SDK (not served here): user profiles of the in-process IM cloud. A
// user nobody described (TIMPeer.setProfile) has its identifier as nickname and no face. While the
// profile service is unreachable (TIMPeer.profilesUnreachable) a lookup fails as without network.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    final Map<String, TIMUserProfile> profiles = new ConcurrentHashMap<>();

    volatile boolean unreachable;

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (unreachable) {
            TIMManager.post(() -> cb.onError(6012, "request timeout"));
            return;
        }
        final List<TIMUserProfile> result = new ArrayList<>();
        for (String id : identifiers) {
            TIMUserProfile profile = profiles.get(id);
            result.add(profile != null ? profile : new TIMUserProfile(id, id, ""));
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }
}
