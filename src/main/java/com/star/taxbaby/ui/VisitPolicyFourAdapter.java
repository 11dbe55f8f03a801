/*
 * Drives the innermost level of a nested organization tree: one group row for one organization,
 * whose children are that organization's tax agents, fetched on demand. A group click either posts
 * the organization's swjgDm and, on a successful non-empty reply, stores the AgentByOrgEntity, or
 * reuses what is already stored. Both paths then collapse the enclosing group (lastPos in
 * lastListView), show the fragment's loading indicator, and after 100 ms re-expand that group and
 * open or toggle this one. Clicking an agent row requests its details and opens
 * MingLuDetailActivity. VisitPolicyThreeAdapter reuses instances, swapping the entity and the list
 * references through the setters.
 */
package com.star.taxbaby.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.entity.AgentByOrgEntity;
import com.star.taxbaby.entity.SwryDetailEntity;
import com.star.taxbaby.entity.TaxOrgEntity;
import com.star.taxbaby.ui.activity.MingLuDetailActivity;
import com.star.taxbaby.ui.fragment.MainPublicFragment1;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.view.ListViewNesting;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

public class VisitPolicyFourAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Organization shown as the single group; its getSwjgDm() keys the agent request and its
     * getSwjgMc() is the group label.
     */
    private TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean entity;
    /**
     * Agents loaded for entity. Null means not yet loaded, or cleared by VisitPolicyThreeAdapter
     * on rebind; then the child count stays zero and the next group click fetches them.
     */
    private AgentByOrgEntity listEntity;
    /**
     * The nested list this adapter backs; its one group is expanded and collapsed by hand in the
     * click listener.
     */
    private ExpandableListView listView;
    /**
     * The enclosing list, and the position in it of the group that holds this nested list. That
     * group is collapsed and re-expanded whenever the agent list is shown or toggled.
     */
    private ExpandableListView lastListView;
    private int lastPos;
    /**
     * NoHttp.newRequestQueue takes a thread-pool size, so this queue has one worker and runs agent
     * requests one at a time; the same constant also serves as the request's what code.
     */
    private RequestQueue requestQueue;
    private static final int NOHTTP_REGISTER = 1;

    public VisitPolicyFourAdapter(Context context, TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean entity, ExpandableListView listView, ExpandableListView lastListView, int lastPos) {
        this.context = context;
        this.entity = entity;
        this.listView = listView;
        this.lastListView = lastListView;
        this.lastPos = lastPos;
        this.requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        // Must run after the fields are set, because init reads listView.
        init();
    }

    public TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean getEntity() {
        return entity;
    }

    public void setEntity(TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean entity) {
        this.entity = entity;
    }

    public void setListEntity(AgentByOrgEntity listEntity) {
        this.listEntity = listEntity;
    }

    public AgentByOrgEntity getListEntity() {
        return listEntity;
    }

    /**
     * Attaches the click handler to the list given at construction. setListView later only swaps
     * the stored reference; it does not move the handler.
     */
    public void init() {
        listView.setOnGroupClickListener(listener);
    }

    private final ExpandableListView.OnGroupClickListener listener = new ExpandableListView.OnGroupClickListener() {

        // The final return of true consumes the click, so ExpandableListView never expands or
        // collapses the group by itself; every change of state comes from the calls below.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    final int groupPosition, long id) {
            // Requires the context to be a MainPublicFragment1, which is used here only for its
            // loading indicator.
            final MainPublicFragment1 mainPublicFragment = (MainPublicFragment1)context;
            // First open fetches the agents; once they are stored, later clicks take the else
            // branch and only toggle.
            if (getListEntity() == null) {
                Request<String> request = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/taxpayerCommonApp/findTaxAgentListByOrg", RequestMethod.POST);
                request.add("swjgDm", entity.getSwjgDm());
                requestQueue.add(NOHTTP_REGISTER, request, new SimpleResponseListener<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        AgentByOrgEntity agentByOrgEntity = new Gson().fromJson(response.get(), AgentByOrgEntity.class);
                        // Only a successful reply with at least one agent is kept. A failed or
                        // empty reply changes nothing, so the group stays closed and the next
                        // click requests again.
                        if (agentByOrgEntity.isResult() && agentByOrgEntity.getData().getTaxAgentList().size() != 0){
                            setListEntity(agentByOrgEntity);
                            notifyDataSetChanged();
                            // Collapsing the enclosing group and re-expanding it after 100 ms
                            // makes the outer list rebuild the row that hosts this nested list, so
                            // the row is measured again with its new rows; the loading indicator
                            // covers the gap.
                            lastListView.collapseGroup(lastPos);
                            mainPublicFragment.showLoading();
                            new Handler().postDelayed(() -> {
                                lastListView.expandGroup(lastPos);
                                // groupPosition can only be 0 here, since getGroupCount returns 1.
                                listView.expandGroup(groupPosition);
                                mainPublicFragment.hideLoading();
                            },100);
                        }
                    }

                });
            } else {
                // Agents are already loaded. The enclosing group gets the same collapse and
                // delayed re-expand, then this group's state is flipped.
                notifyDataSetChanged();
                lastListView.collapseGroup(lastPos);
                mainPublicFragment.showLoading();
                new Handler().postDelayed(() -> {
                    lastListView.expandGroup(lastPos);
                    mainPublicFragment.hideLoading();
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                },100);
            }
            return true;
        }
    };

    @Override
    public int getGroupCount() {
        // One group per adapter: the organization itself.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero until agents are loaded, so the group has no rows before the first successful
        // fetch.
        return getListEntity() != null ? listEntity.getData().getTaxAgentList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return entity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getListEntity() != null ? listEntity.getData().getTaxAgentList().get(childPosition) : 0 ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_four, null);
            viewHolder.name = convertView.findViewById(R.id.item_one_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The dash prefix grows with depth: none at the top level in VisitPolicyTwoAdapter, two in
        // VisitPolicyThreeAdapter, four here.
        viewHolder.name.setText("----"+entity.getSwjgMc());
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // With nothing loaded, the given convertView is returned untouched.
        if (getListEntity() != null) {
            ChildViewHolder childViewHolder;

            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_public_second_lv, null);
                childViewHolder.name = convertView.findViewById(R.id.item_public_secone_name);
                childViewHolder.tittleName = convertView.findViewById(R.id.item_public_secone_tittle_name);
                childViewHolder.job = convertView.findViewById(R.id.item_public_secone_job);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            childViewHolder.name.setText(listEntity.getData().getTaxAgentList().get(childPosition).getSwryxm());
            // Shows the last two characters of the agent's name; for example, a four-character
            // name gives its third and fourth. The name needs at least two characters or substring
            // throws.
            childViewHolder.tittleName.setText(listEntity.getData().getTaxAgentList().get(childPosition).getSwryxm().substring(listEntity.getData().getTaxAgentList().get(childPosition).getSwryxm().length()-2,listEntity.getData().getTaxAgentList().get(childPosition).getSwryxm().length()));
            childViewHolder.job.setText(listEntity.getData().getTaxAgentList().get(childPosition).getPost());
            // The listener is set again on every bind, so a recycled row opens the agent at its
            // current childPosition.
            convertView.setOnClickListener(v -> {
                final AgentByOrgEntity.DataBean.TaxAgentListBean bean = listEntity.getData().getTaxAgentList().get(childPosition);
                // Requests the agent's details by swryDm; the success handler parses the reply
                // with Gson into SwryDetailEntity.
                NoHttpRequestManager.addRequest(RequestParams.builder()
                        .what(NoHttpRequestResultHandler.SWR_DETAIL)
                        .url("https://www.taxservice.example/SBB/client/taxagentCommonApp/findSwrDetailInfo")
                        .withParam("taxagent.swryDm", bean.getSwryDm())
                        .withIdentity()
                        .build())
                        .runOnUI()
                        .success(response -> {
                            SwryDetailEntity swryDetailEntity = new Gson().fromJson(response.get(), SwryDetailEntity.class);

                            // On success, the detail fields go to MingLuDetailActivity as extras
                            // together with type 1; otherwise the message from the reply is shown
                            // in a toast.
                            if (swryDetailEntity.isResult()) {
                                Intent intent = new Intent(context, MingLuDetailActivity.class);
                                intent.putExtra("name",swryDetailEntity.getData().getSwryMc());
                                intent.putExtra("identity",swryDetailEntity.getData().getIdentity());
                                intent.putExtra("cellPhone",swryDetailEntity.getData().getCellphone());
                                intent.putExtra("gs",swryDetailEntity.getData().getSwjgMc());
                                intent.putExtra("job",swryDetailEntity.getData().getPost());
                                intent.putExtra("imUserName",swryDetailEntity.getData().getImUsername());
                                intent.putExtra("avatar",swryDetailEntity.getData().getAvatar());
                                intent.putExtra("type",1);
                                context.startActivity(intent);
                            }else
                                Toast.makeText(context,swryDetailEntity.getMessage(),Toast.LENGTH_SHORT).show();
                        });
            });
        }

        return convertView;
    }

    private class GroupViewHolder {

        TextView name;
        ListViewNesting listView;
    }

    private class ChildViewHolder {
        TextView name;
        TextView tittleName;
        TextView job;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * ExpandableListView that sizes itself to all of its rows rather than to the space offered.
     * MAX_VALUE >> 2 is 536870911, which fits the 30-bit size field of a MeasureSpec, whose top
     * two bits hold the mode.
     */
    private class CustExpListView extends ExpandableListView {

        public CustExpListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Largest AT_MOST height so the nested list measures all of its rows
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * VisitPolicyThreeAdapter calls these setters when it rebinds a recycled nested list to
     * another position. The new values are read on the next click.
     */
    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public void setLastListView(ExpandableListView lastListView) {
        this.lastListView = lastListView;
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }
}
