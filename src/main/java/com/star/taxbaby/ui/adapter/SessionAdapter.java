/*
 * Renders a ListView of chat sessions from a list of Session records. Each row shows an avatar,
 * the nickname, an optional department line, the last message text with expressions parsed by
 * ExpressionUtil, a shortened time and an unread badge. The badge count comes from
 * MessageStatusContext, keyed by the session's getTo() value. Rows reuse a Holder kept in the view
 * tag, so every field is reset on each bind to keep a reused row from showing an earlier session's
 * data.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.base.context.MessageStatusContext;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.util.ExpressionUtil;

import java.util.List;

//
// Describe：绘制与每个用户对话内容的列表
//
public class SessionAdapter extends BaseAdapter
{
    /**
     * A null list is allowed and shows as an empty list.
     */
    private List<Session> lists;

    public SessionAdapter(Context context, List<Session> sessions)
    {
        this.lists = sessions;
    }

    @Override
    public int getCount()
    {
        if (lists != null)
        {
            return lists.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        Holder holder;
        if (convertView == null)
        {
            // The row is inflated with the application context and no parent.
            convertView = View.inflate(BaseApplication.getContext(), R.layout.fragment_news_item, null);
            holder = new Holder();
            holder.iv = convertView.findViewById(R.id.chat_user_head);
            holder.tv_name = convertView.findViewById(R.id.chat_user_name);
            holder.tv_enterprise = convertView.findViewById(R.id.enterprise);
            holder.tv_content = convertView.findViewById(R.id.content);
            holder.tv_time = convertView.findViewById(R.id.chat_tv_time);
            holder.tz_badge = convertView.findViewById(R.id.tz_badge);
            holder.tv_newmsg = convertView.findViewById(R.id.tv_newmsg);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        Session session = lists.get(position);
        // "msg_type_add_friend" sessions show no picture, as a new row does, so a reused row drops
        // the avatar it showed before.
        if (!"msg_type_add_friend".equals(session.getType()))
        {
            // A null avatar, an empty one or the literal text "(null)" all fall back to the
            // default picture. Any other value is appended as the path query of the image URL.
            if (session.getAvatar() != null && !session.getAvatar().equals("") && !session.getAvatar().equals("(null)"))
            {
                holder.iv.setImageURI(Uri.parse("https://www.app-host.example/SBB/client/common/viewImage?path=" + session.getAvatar()));
            }
            else
            {
                holder.iv.setImageResource(R.mipmap.default_avatar);
            }
        }
        else
        {
            holder.iv.setImageURI((Uri) null);
        }
        holder.tv_name.setText(session.getNickName());

        // A null department hides the line, so a recycled row does not keep an earlier session's
        // company.
        if (session.getDepartment() != null)
        {
            holder.tv_enterprise.setVisibility(View.VISIBLE);
            holder.tv_enterprise.setText(session.getDepartment());
        }
        else
        {
            holder.tv_enterprise.setVisibility(View.GONE);
        }
        //对主页面的消息内容里面表情，做处理
        holder.tv_content.setText(ExpressionUtil.parse(BaseApplication.getContext(), holder.tv_content, session.getText() == null ? "" : session.getText()));
        // The time string must be at least five characters long. For example, "09:05:33" shows as
        // "09:05".
        holder.tv_time.setText(session.getTime().substring(0, 5));
        int count = MessageStatusContext.count(session.getTo());
        // A zero count hides the badge and clears its text. Any other count shows it as a number,
        // for example 3 shows "3".
        if (count != 0)
        {
            holder.tz_badge.setVisibility(View.VISIBLE);
            holder.tv_newmsg.setText(count + "");
        }
        else
        {
            holder.tz_badge.setVisibility(View.GONE);
            holder.tv_newmsg.setText("");
        }
        return convertView;
    }

    class Holder
    {
        SimpleDraweeView iv;
        TextView tv_name;
        TextView tv_enterprise;
        TextView tv_content;
        TextView tv_time;
        TextView tv_newmsg;
        View tz_badge;
    }
}
