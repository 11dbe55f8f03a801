// Stand-in for the Tencent IM SDK (not served here): receives the messages that arrive for the
// login user; returning true stops later listeners from seeing them.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
