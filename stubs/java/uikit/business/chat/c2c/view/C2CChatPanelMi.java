// Stand-in for Tencent's TUIKit (not served here): the secret ("阅后即焚") 1:1 chat panel. The
// same view as C2CChatPanel, driven by the project's C2CChatMiPresenter: secret messages only,
// burnt 15 s after they are shown; the title bar's right word (清空) is for clearing them all.
package uikit.business.chat.c2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uikit.business.chat.c2c.presenter.C2CChatMiPresenter;
import uikit.business.chat.model.MessageInfo;

public class C2CChatPanelMi extends C2CChatPanel {

    private C2CChatMiPresenter presenter;

    public C2CChatPanelMi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDefault() {
        super.initDefault();
        rlMiLiao.setVisibility(View.GONE);
        if (presenter == null) {
            presenter = new C2CChatMiPresenter(this);
        }
    }

    @Override
    public void setBaseChatId(String peer) {
        presenter.getC2CChatInfo(peer, title, avatar);
        presenter.loadMiChatMessages(null);
    }

    public void setMiLiao(boolean miLiao) {
        titleBar.setRightText(miLiao ? "清空" : "");
    }

    public void deleteAllMsg() {
        presenter.deleteAllC2CMessage();
    }

    @Override
    protected void sendMessage(MessageInfo info) {
        presenter.sendC2CMessage(info, false);
    }

    @Override
    protected void deleteMessage(int position, MessageInfo info) {
        presenter.deleteC2CMessage(position, info);
    }

    @Override
    protected void revokeMessage(int position, MessageInfo info) {
        presenter.revokeC2CMessage(position, info);
    }
}
