/*
 * Binds the three views of a NearByAdapter.TextMsgViewHolder by resource id when it is
 * constructed, and clears them in unbind. ButterKnife.bind in the holder's constructor creates it.
 * Each lookup throws if the view is missing or has the wrong type.
 */
package com.star.taxbaby.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.star.taxbaby.R;

public class NearByAdapter$TextMsgViewHolder_ViewBinding implements Unbinder {
  private NearByAdapter.TextMsgViewHolder target;

  @UiThread
  public NearByAdapter$TextMsgViewHolder_ViewBinding(NearByAdapter.TextMsgViewHolder target,
      View source) {
    this.target = target;

    target.mTvText = Utils.findRequiredViewAsType(source, R.id.nim_message_item_text_body, "field 'mTvText'", TextView.class);
    target.mTvSubText = Utils.findRequiredViewAsType(source, R.id.nim_message_item_sub_text_body, "field 'mTvSubText'", TextView.class);
    target.mIvSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'mIvSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearByAdapter.TextMsgViewHolder target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvText = null;
    target.mTvSubText = null;
    target.mIvSelected = null;
  }
}
