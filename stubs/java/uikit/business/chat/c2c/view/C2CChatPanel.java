// Stand-in for Tencent's TUIKit (not served here): the 1:1 chat panel. A title bar, the messages
// of the chat's provider in a list (tag "chat_list"; a long press offers 删除 and, for an own sent
// message, 撤回), and an input line (tags "chat_input", "chat_send") whose text is sent. This panel
// runs a normal chat over C2CChatManager; C2CChatPanelMi runs the secret chat through its presenter.
package uikit.business.chat.c2c.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uikit.api.chat.IChatAdapter;
import uikit.api.chat.IChatProvider;
import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.business.chat.c2c.model.C2CChatProvider;
import uikit.business.chat.model.MessageInfo;
import uikit.business.chat.model.MessageInfoUtil;
import uikit.common.BackgroundTasks;
import uikit.common.IUIKitCallBack;
import uikit.common.component.titlebar.PageTitleBar;
import uikit.common.utils.UIUtils;

public class C2CChatPanel extends LinearLayout {

    protected PageTitleBar titleBar;
    protected RelativeLayout rlMiLiao;
    protected RecyclerView list;
    protected EditText input;
    protected final MessageAdapter adapter = new MessageAdapter();
    protected String title;
    protected String avatar;

    public C2CChatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initDefault() {
        if (titleBar != null) {
            return;
        }
        Context context = getContext();
        titleBar = new PageTitleBar(context);
        titleBar.setRightText("详情");
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rlMiLiao = new RelativeLayout(context);
        TextView secret = new TextView(context);
        secret.setText("进入密聊");
        secret.setPadding(24, 16, 24, 16);
        rlMiLiao.addView(secret);
        addView(rlMiLiao, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list = new RecyclerView(context);
        list.setTag("chat_list");
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        input.setTag("chat_input");
        input.setHint("输入消息");
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setTag("chat_send");
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().isEmpty()) {
                return;
            }
            input.setText("");
            sendMessage(MessageInfoUtil.buildTextMessage(text));
        });
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        this.title = title;
        titleBar.setTitle(title);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** Opens the chat with peer and loads its newest messages. */
    public void setBaseChatId(String peer) {
        C2CChatManager manager = C2CChatManager.getInstance();
        manager.setMiLiao(false);
        manager.setCurrentChatInfo(manager.getC2CChatInfo(peer, title, avatar));
        manager.loadChatMessages(null, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    setDataProvider((C2CChatProvider) data, false, false, false);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage(errMsg);
            }
        });
    }

    protected void sendMessage(MessageInfo info) {
        C2CChatManager.getInstance().sendC2CMessage(info, false, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                BackgroundTasks.getInstance().runOnUiThread(() -> scrollToEnd());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage(errMsg);
            }
        });
    }

    protected void deleteMessage(int position, MessageInfo info) {
        C2CChatManager.getInstance().deleteMessage(position, info);
    }

    protected void revokeMessage(int position, MessageInfo info) {
        C2CChatManager.getInstance().revokeMessage(position, info);
    }

    public PageTitleBar getTitleBar() {
        return titleBar;
    }

    public RelativeLayout getRl_miliao() {
        return rlMiLiao;
    }

    public void setDataProvider(C2CChatProvider provider, boolean isGroup, boolean isMiLiao, boolean isForward) {
        provider.attachAdapter(adapter);
        adapter.setDataSource(provider, isGroup, isMiLiao, isForward);
        adapter.notifyDataSetChanged(1, 0);
        scrollToEnd();
    }

    public void scrollToEnd() {
        if (adapter.getItemCount() > 0) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** One row a message: "我: text（已读）", "name: text", or a revoke notice. */
    static String rowText(MessageInfo info) {
        if (info.getMsgType() == 275) {
            return info.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息";
        }
        String row = (info.isSelf() ? "我" : info.getFromUser()) + ": " + info.getText();
        if (!info.isSelf()) {
            return row;
        }
        switch (info.getStatus()) {
            case 1:
                return row + "（发送中）";
            case 3:
                return row + "（发送失败）";
            default:
                return row + (info.isRead() ? "（已读）" : "（未读）");
        }
    }

    protected class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IChatAdapter {

        private IChatProvider provider;

        @Override
        public void setDataSource(IChatProvider provider, boolean isGroup, boolean isMiLiao, boolean isForward) {
            // Only the provider is kept; the group, secret and forward flags are ignored here,
            // while TUIKit's adapter stores them.
            this.provider = provider;
        }

        @Override
        public void notifyDataSetChanged(int type, int value) {
            // Every change type and its value are ignored, so the whole list is redrawn, while
            // TUIKit's adapter updates only the rows that each type names.
            BackgroundTasks.getInstance().runOnUiThread(this::notifyDataSetChanged);
        }

        @Override
        public int getItemCount() {
            return provider == null ? 0 : provider.getDataSource().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(24, 16, 24, 16);
            row.setTextColor(Color.BLACK);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return false;
                }
                final MessageInfo info = provider.getDataSource().get(position);
                boolean revocable = info.isSelf() && info.getStatus() == 2;
                String[] items = revocable ? new String[]{"删除", "撤回"} : new String[]{"删除"};
                new AlertDialog.Builder(getContext()).setItems(items, (dialog, which) -> {
                    int at = provider.getDataSource().indexOf(info);
                    if (at < 0) {
                        return;
                    }
                    if (which == 0) {
                        deleteMessage(at, info);
                    } else {
                        revokeMessage(at, info);
                    }
                }).show();
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageInfo info = provider.getDataSource().get(position);
            TextView row = (TextView) holder.itemView;
            row.setText(rowText(info));
            row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        }
    }
}
