/*
 * Drives the top level of the organization tree built from a TaxOrgEntity: one group per entry of
 * getTaxOrgList(), labelled with its swjgMc. A group with sub-organizations has exactly one child
 * row. That row is a nested CustExpListView whose VisitPolicyThreeAdapter lists those
 * sub-organizations as its own groups, and that adapter in turn nests VisitPolicyFourAdapter rows.
 * Recycled child rows keep their inner adapter and are only given the new organization.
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

public class VisitPolicyTwoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private TaxOrgEntity entity;

    public VisitPolicyTwoAdapter(Context context, TaxOrgEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    public int getGroupCount() {
        // Requires entity and its data to be non-null; the result flag is checked only in
        // getChildrenCount.
        return entity.getData().getTaxOrgList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // At most one child, because the whole sub-organization list lives in one nested row. For
        // example, an organization with 3 childs gives 1 child row holding 3 groups, and one with
        // none gives 0, so expanding it shows nothing.
        if (entity != null && entity.isResult()){
            TaxOrgEntity.DataBean.TaxOrgListBean bean = entity.getData().getTaxOrgList().get(groupPosition);
            if(bean != null && bean.getChilds().size() != 0) return 1;
            else return 0;
        }else return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return entity.getData().getTaxOrgList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's organization for any childPosition, since the single child row
        // renders that organization's sub-list.
        return entity.getData().getTaxOrgList().get(groupPosition);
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
                    R.layout.item_one, null);
            viewHolder.name = convertView.findViewById(R.id.item_one_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // No dash prefix at the top level; deeper levels add dashes.
        viewHolder.name.setText(entity.getData().getTaxOrgList().get(groupPosition).getSwjgMc());
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TaxOrgEntity.DataBean.TaxOrgListBean bean = entity.getData().getTaxOrgList().get(groupPosition);
        CustExpListView customExpandableListView;
        // Reuses only a CustExpListView already backed by VisitPolicyThreeAdapter; any other
        // recycled view is returned unchanged.
        if (convertView != null) {
            if (convertView instanceof CustExpListView) {
                customExpandableListView = (CustExpListView) convertView;
                if (customExpandableListView.getExpandableListAdapter() instanceof VisitPolicyThreeAdapter) {
                    VisitPolicyThreeAdapter adapter = (VisitPolicyThreeAdapter) customExpandableListView.getExpandableListAdapter();
                    // Points the inner adapter at its own view again and at this group's
                    // organization, then refreshes so its groups are read again.
                    adapter.setListView(customExpandableListView);
                    adapter.setEntity(bean);
                    adapter.notifyDataSetChanged();
                }else {
                    return convertView;
                }
            }else {
                return convertView;
            }
        } else {
            // First use: the inner adapter is given its own view, which it passes down to the
            // deepest level as that level's enclosing list.
            customExpandableListView = new CustExpListView(context);
            VisitPolicyThreeAdapter adapter = new VisitPolicyThreeAdapter(context, bean, customExpandableListView);
            customExpandableListView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            customExpandableListView.setAdapter(adapter);
        }
        // Hides the expand arrow on the nested list's group rows.
        customExpandableListView.setGroupIndicator(null);
        return customExpandableListView;
    }

    private class GroupViewHolder {

        TextView name;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Measures to the full height of its content, as in the deeper adapters; without this, a
     * WRAP_CONTENT list inside a list row would not show all of its groups.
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
}
