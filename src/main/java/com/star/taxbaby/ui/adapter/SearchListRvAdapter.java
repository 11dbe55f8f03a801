/*
 * Lists friend-search results by nickname, each with a plus icon that asks for confirmation before
 * a friend request is sent. On yes, addFriend posts imUserName, token, identity "taxpayer", a
 * timestamp and a sign to the applyFriend endpoint through the shared NoHttp queue. To build the
 * sign, the same four key/value pairs go into a list, which is sorted by key and joined as
 * key=value pairs with "&". A salt parameter is then appended, and the whole string is hashed with
 * MD5.get32MD5Str. The server's reply is parsed as JSON, and its "message" field is shown as a
 * toast.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.components.prompt.Prompt;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.SearchListEntity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：申请好友界面适配器
 */
public class SearchListRvAdapter extends BaseAdapter{

    private Context context;
    private SearchListEntity entity;
    private RequestQueue requestQueue;
    /**
     * The what code of the request.
     */
    private static final int NOHTTP_REGISTER = 1;
    private String token;
    private CSEntity csEntity;
    /**
     * This scratch list holds the signing pairs. addFriend recreates it, and setList must only be
     * called after that.
     */
    private List<CSEntity> list;

    public SearchListRvAdapter(SearchListEntity entity, Context context, String token) {
        this.entity = entity;
        this.context = context;
        this.token = token;
        // The app's shared queue, so no adapter leaves a queue of its own behind.
        requestQueue = NoHttpRequestManager.queue();
    }

    @Override
    public int getCount() {
        // A null entity gives zero rows; a non-null one must hold a friend list.
        return entity != null ? entity.getData().getFriendList().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this has no null check on entity.
        return entity.getData().getFriendList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BeanHolder holder;
        if (view == null){
            holder = new BeanHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_list, null);
            holder.name = view.findViewById(R.id.item_search_list_name);
            holder.imageView = view.findViewById(R.id.item_search_list_plus);

            view.setTag(holder);
        } else {
            holder = (BeanHolder) view.getTag();
        }

        holder.name.setText(entity.getData().getFriendList().get(i).getNickname());
        // The click listener is replaced on every getView, so a recycled icon always refers to the
        // current position i. The prompt text uses the nickname already shown in the row.
        holder.imageView.setOnClickListener(view1 -> Prompt.with(context).message("向"+holder.name.getText()+"申请好友？").yes(dialog -> {
            addFriend(i);
        }, R.mipmap.img_sq).no(R.mipmap.img_qx).show());
        return view;
    }

    //设置key加密参数
    private void setList(String key, String value){
        // The key is stored as nick, initial and wholePy, so the sorter below orders entries by
        // key, and value carries the value that gets signed.
        csEntity = new CSEntity();
        csEntity.setNick(key);
        csEntity.setInitial(key);
        csEntity.setWholePy(key);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    //添加好友请求
    private void addFriend(int position){
        // A fresh list for each request keeps pairs from an earlier request out of this sign.
        list = new ArrayList<>();
        Request<String> request = NoHttp.createStringRequest("https://www.app-host.example/SBB/client/imApp/applyFriend", RequestMethod.POST);
        request.add("imUserName", entity.getData().getFriendList().get(position).getImUsername());
        setList("imUserName", entity.getData().getFriendList().get(position).getImUsername());
        // One timestamp is taken so that the signed value and the sent value match.
        long time = DataUtils.getTimeStamp();
        setList("token", token);
        setList("identity", "taxpayer");
        setList("timestamp", ""+time);

        request.add("token", token);
        request.add("identity", "taxpayer");
        request.add("timestamp", time);

        // Equal keys fall back to nick, and a "#" key sorts last; otherwise the order is
        // String.compareTo, which is case-sensitive. The four keys end up as identity, imUserName,
        // timestamp, token, because 'd' < 'm' and 'i' < 'o'.
        Collections.sort(list, new Comparator<CSEntity>() {
            @Override
            public int compare(CSEntity cs1, CSEntity cs2) {
                if (cs1.getInitial().equals(cs2.getInitial())){
                    return cs1.getNick().compareTo(cs2.getNick());
                } else {
                    if ("#".equals(cs1.getInitial())){
                        return 1;
                    } else if ("#".equals(cs2.getInitial())){
                        return -1;
                    }
                    return cs1.getInitial().compareTo(cs2.getInitial());
                }
            }
        });
        String signStr = "";
        for (CSEntity entity : list){
            // This gives, for example, "identity=taxpayer&imUserName=a&timestamp=1&token=t&", with
            // a trailing "&".
            signStr = signStr + entity.getInitial() + "=" + entity.getValue() + "&";
        }
        // The trailing "&" is cut off before the salt parameter is appended. The cut is safe
        // because the list always holds four entries here.
        request.add("sign", MD5.get32MD5Str(signStr.substring(0, signStr.length() - 1)+"&__salt__=SALT_PLACEHOLDER"));
        requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
    }

    //网络请求回调
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                // optString returns an empty string when "message" is absent. A body that is not
                // JSON is caught and only logged, so no toast appears.
                JSONObject jsonObject = new JSONObject(response.get());
                String message = jsonObject.optString("message");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    public class BeanHolder{
        TextView name;
        ImageView imageView;
    }
}
