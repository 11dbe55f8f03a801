/*
 * Keeps one shared XMPP connection over TCP for the logged-in user and sends direct and group chat
 * messages through it. initialize() builds the connection configuration only when the session
 * holds a non-empty user ID. getConnection() lazily connects and logs in, and replaces a
 * connection that is not authenticated; a replacement gets the stored message listener, delivery
 * receipts and room memberships again. listen(XMPPMessageListener) registers the app-wide listener
 * once, then fetches the user's room list over HTTP and joins each room. Network work runs on a
 * five-thread pool, prepare(...) sets the stanza ID that send or groupChat stamps on the next
 * message, and closeConnection() resets state so initialize() can run again.
 */
package com.star.taxbaby.xmpp;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.base.context.MessageStatusContext;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MucConfigFormManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * XMPP连接管理器
 */

public class XMPPConnectionManager {
    /**
     * Shared instance, created on the first getInstance() call; every static helper reads and
     * writes its fields.
     */
    private static XMPPConnectionManager instance;

    // 连接配置
    private XMPPTCPConnectionConfiguration configuration;
    /**
     * Current connection: replaced in getConnection() when it is null or not authenticated, and
     * set to null by closeConnection().
     */
    private XMPPTCPConnection connection;

    // 上下文
    private BaseApplication context;

    // 是否已经初始化好了
    private boolean initialized;

    // 是否启用，登陆的时候才启用，就是不是游客就启用
    private boolean enabled;

    // 之前的messageListener
    private XMPPMessageListener messageListener;

    // 事件执行器
    private ExecutorService executorService = Executors.newFixedThreadPool(5);

    // 监听器
    private CheckConnectionListener connectionListener = new CheckConnectionListener();

    /**
     * Stanza ID for the next outgoing message, written by prepare(); send() reads it while
     * building the message, and groupChat() copies it before queueing its task.
     */
    private String uuid;

    /**
     * Turns on reconnection by default for connections created later, and registers parsers for
     * the delivery-receipt and receipt-request extensions so that incoming stanzas carry parsed
     * receipt elements.
     */
    private XMPPConnectionManager() {
        // 开启断线重连
        ReconnectionManager.setEnabledPerDefault(true);

        // 设置已发送，已接收的回执
        ProviderManager.addExtensionProvider(
                DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE,
                new DeliveryReceipt.Provider()
        );
        ProviderManager.addExtensionProvider(
                DeliveryReceiptRequest.ELEMENT,
                new DeliveryReceiptRequest().getNamespace(),
                new DeliveryReceiptRequest.Provider()
        );
    }

    /**
     * Does its work only while initialized is false, which is at first use and after
     * closeConnection(). A null or empty user ID marks a guest: enabled becomes false and no
     * configuration is built, but initialized is still set to true.
     */
    public static XMPPConnectionManager initialize() {
        XMPPConnectionManager connectionManager = getInstance();
        if (!connectionManager.initialized) {
            // 初始化消息状态上下文
            MessageStatusContext.initialize();

            SessionStorage session = SessionStorage.storage();

            String userId = session.getUserId();
            connectionManager.enabled = userId != null && !"".equals(userId);

            if (connectionManager.enabled) {
                XMPPTCPConnectionConfiguration configuration = null;
                try {
                    // The session user ID is the XMPP username, TLS is required, and the host
                    // comes from the xmpp.host system property when it is set, otherwise from the
                    // default passed here.
                    XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(userId, "YOUR_XMPP_PASSWORD")
                            //设置服务器名称
                            .setXmppDomain("www.im-server.example")
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            //设置登录ip
                            .setHost(System.getProperty("xmpp.host", "203.0.113.10"))
                            //默认连接端口
                            .setPort(5222);
                    builder.setSendPresence(true);
                    // Connect timeout of 5000 ms; a failed connect() ends up in getConnection()'s
                    // catch block.
                    builder.setConnectTimeout(5000);
                    builder.setCompressionEnabled(true);
                    configuration = builder.build();
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }
                // If the builder threw, configuration is still null here and is stored as null.
                connectionManager.configuration = configuration;
            }

            connectionManager.initialized = true;
        }
        return connectionManager;
    }

    public static XMPPConnectionManager getInstance() {
        if (instance == null) instance = new XMPPConnectionManager();
        return instance;
    }

    // 获取上下文
    public static Context getContext() {
        // Needs setContext() to have run first, because the context field starts out null.
        return getInstance().context.getApplicationContext().getApplicationContext();
    }

    /**
     * 设置应用上下文
     */
    public void setContext(BaseApplication context) {
        getInstance().context = context;
    }

    // 获取上下文
    public static BaseApplication getSharedContext() {
        return getInstance().context;
    }

    // 获取当前的Activity
    public static Activity currentActivity() {
        // 等待是否初始化完成
        waitingForInitialized();
        return getInstance().context.getCurrentActivity();
    }

    /**
     * 设置当前显示的Activity
     */
    public static void currentActivity(Activity activity) {
        // Skips silently when no context has been set yet.
        if (getInstance().context != null)
            getInstance().context.setCurrentActivity(activity);
    }

    // 等待初始化完毕
    private static void waitingForInitialized() {
        XMPPConnectionManager inst = getInstance();
        // The condition reduces to "enabled and not yet initialized", so guests never wait and
        // enabled users poll every 100 ms while initialize() finishes; an interrupt is printed and
        // polling continues.
        while (!(inst.initialized || !inst.enabled)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void execute(Runnable runnable) {
        // Every queued task runs on the shared five-thread pool, so several connection or send
        // tasks can overlap.
        getInstance().executorService.execute(runnable);
    }

    // 获取连接对象
    public static synchronized XMPPTCPConnection getConnection() {
        XMPPConnectionManager connectionManager = getInstance();
        waitingForInitialized();
        XMPPTCPConnectionConfiguration configuration = connectionManager.configuration;
        XMPPTCPConnection connection = connectionManager.connection;
        XMPPTCPConnection previous = connection;
        // A new connection is built when none exists or the current one is not authenticated, for
        // example after a failed login.
        if (connection == null || !connection.isAuthenticated()) {
            // 断线后换新连接：旧连接断开，不再让它自动重连
            if (previous != null)
                previous.disconnect();
            connection = new XMPPTCPConnection(configuration);
            // Removing before adding keeps the shared listener attached only once to this
            // connection.
            connection.removeConnectionListener(connectionManager.connectionListener);
            connection.addConnectionListener(connectionManager.connectionListener);
            // The callback looks the connection up again through getConnection() instead of
            // capturing the local variable, so it always acts on the stored connection.
            connectionManager.connectionListener.onReconnect(listener -> {
                // 重连后服务器上已不在房间里，Smack 却仍记着已加入：先离开，再重新加入
                MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(getConnection());
                for (EntityBareJid room : multiUserChatManager.getJoinedRooms()) {
                    try {
                        multiUserChatManager.getMultiUserChat(room).leave();
                    } catch (Exception ignored) {
                    }
                }
                listenAndJoinGroup();
            });
            // 登录前挂上消息监听，登录时服务器送来的离线消息才不会丢
            if (connectionManager.messageListener != null)
                connection.addSyncStanzaListener(connectionManager.messageListener, new StanzaTypeFilter(Message.class));
            try {
                // connect() opens the socket and TLS session, and login() authenticates with the
                // configured username.
                connection.connect();
                connection.login();
            } catch (SmackException | IOException | XMPPException | InterruptedException | IllegalArgumentException e) {

                e.printStackTrace();
                // On any failure the HTTP API is asked to register the IM account. Success and
                // failure both release the latch, so await returns false only if neither arrives
                // within 10 seconds, and in that case login is not retried.
                CountDownLatch registered = new CountDownLatch(1);
                NoHttpRequestManager.addRequest(RequestParams.builder().what(9876).url("https://www.im-server.example/SBB/client/imApp/registerIm").withIdentity().build())
                        .success(s -> registered.countDown()).fail(s -> registered.countDown());
                // 注册IM账号之后再登录一次
                try {
                    if (registered.await(10, TimeUnit.SECONDS)) {
                        // Disconnecting first means connect() starts a fresh session instead of
                        // reusing a half-open one.
                        connection.disconnect();
                        connection.connect().login();
                    }
                } catch (Exception again) {
                    again.printStackTrace();
                }
                // 友好的界面提示
                if (connectionManager.context != null) {
                    Activity activity = connectionManager.context.getCurrentActivity();
                    // The toast is shown only when enabled is false, which is the guest case.
                    if(!connectionManager.enabled)
                    activity.runOnUiThread(() -> Toast.makeText(activity, "您是游客，无法使用通信功能，请知悉。", Toast.LENGTH_SHORT).show());
                }
            }
            // Stored even when login failed, so the next call sees an unauthenticated connection
            // and tries again.
            connectionManager.connection = connection;
            // 换上的新连接要重新挂上聊天监听、回执和群组（旧连接上的已随它断开）
            if (previous != null && connection.isAuthenticated() && connectionManager.messageListener != null) {
                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                chatManager.addIncomingListener(connectionManager.messageListener);
                chatManager.addOutgoingListener(connectionManager.messageListener);
                DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(connection);
                deliveryReceiptManager.autoAddDeliveryReceiptRequests();
                deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                listenAndJoinGroup();
            }
        }

        // 自动重连
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        // 开启自动重连
        reconnectionManager.enableAutomaticReconnection();
        // 设置重连方案
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
        // 设置重连间隔
        reconnectionManager.setFixedDelay(5);

        return connection;
    }

    // 关闭连接（退出登录的时候做一次吧）
    public static void closeConnection() {
        // Clears the session before disconnecting, drops the acknowledgement predicates and
        // listeners, then resets every field so the next initialize() rebuilds the configuration.
        Log.e("==连接关闭", "关闭了连接，可能会有异常！");
        XMPPConnectionManager connectionManager = getInstance();
        SessionStorage.storage().clear();
        XMPPTCPConnection connection = connectionManager.connection;
        if (connection != null) {
            try {
                connection.removeAllRequestAckPredicates();
                connection.removeAllStanzaAcknowledgedListeners();
                connection.removeAllStanzaIdAcknowledgedListeners();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the listener lets a later listen(XMPPMessageListener) register again.
        connectionManager.messageListener = null;
        connectionManager.enabled = false;
        connectionManager.initialized = false;
        connectionManager.connection = null;
    }

    /**
     * 获取聊天对象
     */
    public static ChatManager chatManager() {
        // Goes through getConnection(), so the call may block while connecting and logging in.
        return ChatManager.getInstanceFor(getConnection());
    }


    /**
     * 添加发送/接收监听器
     */
    public static void listen(IncomingChatMessageListener incoming, OutgoingChatMessageListener outgoing, StanzaListener stanzaListener) {
        // Does nothing for guests. Otherwise it registers on a pool thread, skips null arguments,
        // and delivers raw message stanzas to stanzaListener synchronously.
        if (getInstance().enabled) {
            execute(() -> {
                ChatManager chatManager = chatManager();
                if (incoming != null) chatManager.addIncomingListener(incoming);
                if (outgoing != null) chatManager.addOutgoingListener(outgoing);
                if (stanzaListener != null)
                    getConnection().addSyncStanzaListener(
                            stanzaListener,
                            new StanzaTypeFilter(Message.class));

            });
        }
    }

    /**
     * 注册消息监听器（只注册一次），并加入群组
     */
    public static void listen(XMPPMessageListener messageListener) {
        // Only the first listener after initialize() or closeConnection() is kept; later ones are
        // ignored. The same object is registered for incoming chats, outgoing chats and raw
        // stanzas, then rooms are joined, then automatic receipts are turned on.
        XMPPConnectionManager inst = getInstance();
        if (inst.enabled) {
            execute(() -> {
                waitingForInitialized();
                if (inst.messageListener == null) {
                    inst.messageListener = messageListener;
                    listen(messageListener, messageListener, messageListener);
                    // 管理群组消息
                    listenAndJoinGroup();
                    // 设置回执管理
                    DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(getConnection());
                    // 设置自动添加接收回执
                    deliveryReceiptManager.autoAddDeliveryReceiptRequests();
                    // 设置自动发送接收回执
                    deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                }
            });
        }
    }

    /**
     * Joins the room named in any invitation right away. The lambda is held in a static field so
     * listenAndJoinGroup can remove and re-add the same instance without registering it twice.
     */
    private static InvitationListener invitationListener = (conn, room, inviter, reason, password, msg, invitation) -> joinRoom(room);

    // 尚未加入时加入房间（不拉取历史消息）
    private static void joinRoom(MultiUserChat room) {
        // Uses the user ID as nickname and skips history; a failed join is swallowed so the loop
        // in listenAndJoinGroup moves on to the next room.
        if (!room.isJoined()) {
            try {
                room.join(room.getEnterConfigurationBuilder(Resourcepart.from(SessionStorage.storage().getUserId()))
                        .requestNoHistory()
                        .build());
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Runs only in the success handler of the room-list request. roomList is a list of maps, and
     * each map's roomId goes into a set that is saved in the session. Each ID is then joined as a
     * room, so an ID of r1 becomes the bare JID r1 at the conference subdomain.
     */
    private static void listenAndJoinGroup() {
        // 加入房间
        NoHttpRequestManager.addRequest(RequestParams.builder().what(NoHttpRequestResultHandler.JOINED_ROOMS).url("https://www.im-server.example/SBB/client/imApp/findRoomList").withIdentity().build()).success(s -> {
            List list = (List) RequestResultParser.parse(s.get()).get("roomList");
            // The set drops duplicate room IDs, so each room is joined once.
            Set roomIds = new HashSet<>();
            for (Map map : (List<Map>) list)
                roomIds.add(map.get("roomId"));
            SessionStorage session = SessionStorage.storage();
            session.setJoinedRooms(roomIds);
            /*
             * 这里设置邀请监听器是为了：其他人创建了群组之后，直接把我們拉入了群组。
             */
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(getConnection());
            multiUserChatManager.removeInvitationListener(invitationListener);
            multiUserChatManager.addInvitationListener(invitationListener);
            for (String roomId : (Set<String>) roomIds) {
                EntityBareJid jid = getJid(roomId, true);
                // 加入房间
                MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(jid);
                joinRoom(multiUserChat);
            }
        });
    }

    /**
     * Single-argument form for user JIDs on the main domain.
     */
    private static EntityBareJid getJid(String localpart) {
        return getJid(localpart, false);
    }

    // 根据字符串获取JID
    private static EntityBareJid getJid(String localpart, boolean isGroup) {
        // Rooms use the conference subdomain and users use the main domain; if jxmpp rejects the
        // text, the method returns null.
        String jidtxt = localpart + "@" + (isGroup ? "conference.www.im-server.example" : "www.im-server.example");
        EntityBareJid jid = null;
        try {
            jid = JidCreate.entityBareFrom(jidtxt);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return jid;
    }

    // 创建一个群组房间
    public static EntityBareJid createGroup(String name, String noticeUserIds) {
        SessionStorage session = SessionStorage.storage();
        String uid = session.getUserId();
        EntityBareJid owner = getJid(uid);
        EntityBareJid jid = getJid(name, true);
        execute(() -> {
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(getConnection());
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(jid);
            // 创建房间
            List<EntityBareJid> owners = new ArrayList<>();
            owners.add(owner);
            Form form = null;
            MucConfigFormManager configFormManager = null;
            try {
                MultiUserChat.MucCreateConfigFormHandle configFormHandle = multiUserChat.createOrJoin(multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(uid))
                        // 设置历史消息的字符数为0
                        .requestMaxCharsHistory(0)
                        .build());
                // createOrJoin returns a handle only when this call created the room; for an
                // existing room the handle is null, so form stays null and the second
                // configuration step is skipped.
                if (configFormHandle != null) {
                    configFormHandle
                            .getConfigFormManager()
                            // 添加拥有者
                            .setRoomOwners(owners)
                            // 提交创建的表单
                            .submitConfigurationForm();

                    configFormManager = multiUserChat.getConfigFormManager();

                    // The configuration form is fetched after the owner form has been submitted.
                    form = multiUserChat.getConfigurationForm();
                }

                if (!multiUserChat.isJoined()) {
                    // 加入房间
                    multiUserChat.join(Resourcepart.from(uid));
                }

                String[] array = noticeUserIds.split(",");
                for (String id : array) {
                    multiUserChat.invite(getJid(id), "hello");
                }
            } catch (Exception e) {
                Log.e("====创建房间失败", String.valueOf(e.getMessage()));
                Activity activity = BaseApplication.currentActivity();
                activity.runOnUiThread(() -> Toast.makeText(activity, "创建房间失败！详细信息" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }


            // The answer form opens the room to the public, keeps it persistent, lets members
            // invite others and logs conversations; members-only and no password are then set on
            // the manager before both forms are sent.
            if (form != null) {
                Form submitForm = form.createAnswerForm();
                // 使房间对所有人可见
                submitForm.setAnswer("muc#roomconfig_publicroom", true);
                // 设置为持久房间
                submitForm.setAnswer("muc#roomconfig_persistentroom", true);
                // 所有用户都可以邀请其他用户加入该房间
                submitForm.setAnswer("muc#roomconfig_allowinvites", true);
                //记录房间对话
                submitForm.setAnswer("muc#roomconfig_enablelogging", true);
                //仅允许注册的昵称登录
                submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
                //允许使用者修改昵称
                submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
                //允许用户注册房间
                submitForm.setAnswer("x-muc#roomconfig_registration", true);
                // 发送已完成的表单（有默认值）到服务器来配置聊天室
                try {
                    // 仅成员可进入，不开启密码
                    configFormManager.setMembersOnly(true);
                    configFormManager.setIsPasswordProtected(false);
                    multiUserChat.sendConfigurationForm(submitForm);
                    configFormManager.submitConfigurationForm();
                } catch (MultiUserChatException.MucConfigurationNotSupportedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                }
            }
        });
        return jid;
    }


    /**
     * 发送/接收消息的时候先把ID写上
     */
    public static XMPPConnectionManager prepare(String uuid) {
        // Returns the instance so calls can chain, as in prepare(id).send(...).
        getInstance().uuid = uuid;
        return getInstance();
    }

    public static XMPPConnectionManager prepare() {
        // Picks a random UUID as the stanza ID for the next message.
        getInstance().uuid = java.util.UUID.randomUUID().toString();
        return getInstance();
    }

    // 发送聊天
    public void send(String to,String body,boolean isGroup) {
        // Direct chats are always sent from the session user ID.
        if (isGroup) {
            groupChat(to, body);
        } else {
            send(SessionStorage.storage().getUserId(), to, body);
        }
    }

    // 发送聊天
    public void send(String from, String to, String body) {
        // Sends nothing if the sender JID cannot be built. The body goes out as Base64 of the
        // default-charset bytes without line breaks, so "hi" becomes "aGk=".
        EntityBareJid fromJid = getJid(from);
        EntityBareJid toJid = getJid(to);
        if (fromJid != null) {
            Message message = new Message();
            // The stanza ID is read from uuid here, before queueing, so the message keeps whatever
            // prepare() last wrote before this call.
            message.setStanzaId(uuid);
            message.setType(Message.Type.chat);
            // 发送到目标
            message.setTo(toJid);
            // 来自哪里
            message.setFrom(fromJid);
            message.setBody(android.util.Base64.encodeToString(body.getBytes(), Base64.NO_WRAP));
            // Sending runs on the pool because getConnection() may block while connecting.
            execute(() -> {
                XMPPTCPConnection connection = getConnection();
                try {
                    connection.sendStanza(message);
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    if (e instanceof InterruptedException) {
                        Log.e("===单聊", "连接断开了》》》》" + message);
                    } else {
                        Log.e("===单聊", "服务器没连上》》》》" + message);
                    }
                    e.printStackTrace();
                    context.getCurrentActivity().runOnUiThread(() -> Toast.makeText(context.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show());
                }
                Log.e("===单聊", "发送了》》》》" + message);
            });
        }
    }

    // 群聊
    public void groupChat(String gid, String body) {
        // uuid is copied before the task is queued, so a prepare() call made after this one cannot
        // change this message's ID.
        String id = uuid;
        execute(() -> {
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(getConnection());
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(getJid(gid, true));
            SessionStorage session = SessionStorage.storage();
            EntityBareJid fromJid = getJid(session.getUserId());
            Message message = new Message();
            message.setStanzaId(id);
            message.setFrom(fromJid);
            message.setBody(android.util.Base64.encodeToString(body.getBytes(), Base64.NO_WRAP));

            message.setType(Message.Type.groupchat);
            try {
                // Joins the room first when needed, using the same nickname and no-history options
                // as joinRoom; on any error the task shows a toast and returns before the success
                // log.
                if (!multiUserChat.isJoined()) {
                    // 加入房间（与其他入口一样以自己的用户ID为昵称，不拉取历史消息）
                    multiUserChat.join(multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(session.getUserId()))
                            .requestNoHistory()
                            .build());
                }
                multiUserChat.sendMessage(message);
            } catch (SmackException.NotConnectedException | InterruptedException | SmackException.NoResponseException
                    | XmppStringprepException | XMPPException.XMPPErrorException | MultiUserChatException.NotAMucServiceException e) {
                e.printStackTrace();
                context.getCurrentActivity().runOnUiThread(() -> Toast.makeText(context.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show());
                return;
            }
            Log.e("===群聊", "发送成功" + gid);
        });
    }

}
