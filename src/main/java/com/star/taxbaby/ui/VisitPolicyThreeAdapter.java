/*
 * Drives the middle level of the organization tree: each group is one organization from
 * entity.getChilds(), and each of its children is a nested CustExpListView. The
 * VisitPolicyFourAdapter of that nested list shows one sub-organization and its agents. New child
 * rows get a fresh inner adapter; recycled ones are rebound in place and told which group of
 * listView encloses them. They also lose their cached agents when their organization object
 * changes. VisitPolicyTwoAdapter creates this adapter and rebinds it the same way.
 */
package com.star.taxbaby.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.TaxOrgEntity;
import com.star.taxbaby.view.ListViewNesting;

public class VisitPolicyThreeAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Organization whose childs are the groups; each group's childs are the nested rows.
     * VisitPolicyTwoAdapter replaces it through setEntity when it recycles its row.
     */
    private TaxOrgEntity.DataBean.TaxOrgListBean entity;
    /**
     * The list this adapter backs. It is handed to each inner adapter as that adapter's
     * lastListView, so a click there can collapse and re-expand the enclosing group here.
     */
    private ExpandableListView listView;

    public VisitPolicyThreeAdapter(Context context, TaxOrgEntity.DataBean.TaxOrgListBean entity, ExpandableListView listView) {
        this.context = context;
        this.entity = entity;
        this.listView = listView;
    }

    public TaxOrgEntity.DataBean.TaxOrgListBean getEntity() {
        return entity;
    }

    public void setEntity(TaxOrgEntity.DataBean.TaxOrgListBean entity) {
        this.entity = entity;
    }

    @Override
    public int getGroupCount() {
        return entity.getChilds().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return entity.getChilds().get(groupPosition).getChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return entity.getChilds().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return entity.getChilds().get(groupPosition).getChilds().get(childPosition);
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
                    R.layout.item_three, null);
            viewHolder.name = convertView.findViewById(R.id.item_one_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Two dashes mark the middle level.
        viewHolder.name.setText("--"+entity.getChilds().get(groupPosition).getSwjgMc());
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean bean = entity.getChilds().get(groupPosition).getChilds().get(childPosition);
        CustExpListView customExpandableListView;
        // A recycled view is reused only if it is a CustExpListView backed by a
        // VisitPolicyFourAdapter; any other view is returned as it is.
        if (convertView != null) {
            if (convertView instanceof CustExpListView) {
                customExpandableListView = (CustExpListView) convertView;
                if (customExpandableListView.getExpandableListAdapter() instanceof VisitPolicyFourAdapter) {
                    VisitPolicyFourAdapter adapter = (VisitPolicyFourAdapter) customExpandableListView.getExpandableListAdapter();
                    // groupPosition is the group in this list that holds the row. For example, a
                    // row under group 2 makes the inner adapter collapse and re-expand group 2 on
                    // click.
                    adapter.setLastPos(groupPosition);
                    adapter.setListView(customExpandableListView);
                    adapter.setLastListView(listView);
                    // Agents loaded for another organization are dropped; a click loads this one's.
                    if (adapter.getEntity() != bean) adapter.setListEntity(null);
                    // Because != compares references, only the very same bean object keeps its
                    // loaded agents; an equal but distinct object starts empty.
                    adapter.setEntity(bean);
                    adapter.notifyDataSetChanged();
                }else {
                    return convertView;
                }
            }else {
                return convertView;
            }
        } else {
            // First use: builds the nested list with an adapter bound to this list and group.
            // WRAP_CONTENT together with the overridden onMeasure lets the list take its full
            // height.
            customExpandableListView = new CustExpListView(context);
            VisitPolicyFourAdapter adapter = new VisitPolicyFourAdapter(context, bean, customExpandableListView, listView, groupPosition);
            customExpandableListView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            customExpandableListView.setAdapter(adapter);
        }
        // Hides the expand arrow on the nested list's single group row.
        customExpandableListView.setGroupIndicator(null);
        return customExpandableListView;
    }

    private class GroupViewHolder {

        TextView name;
        ListViewNesting listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Same full-height measuring as in the other adapters, so the nested list shows every group
     * and child without its own scrolling.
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
     * Called by VisitPolicyTwoAdapter on rebind. Inner adapters that are already bound keep their
     * old lastListView until their own row is rebound.
     */
    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }
}
