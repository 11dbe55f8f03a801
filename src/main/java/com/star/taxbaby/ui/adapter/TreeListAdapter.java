/*
 * Shows an expandable tree of tax organisations in a RecyclerView, with agents as leaf rows.
 * setData builds up to three levels of TreeNode, puts only top-level nodes into the visible list
 * and every node into allNode by code. The visible list is flat: opening a node inserts its direct
 * children right after it, closing removes all its descendants, and each click ends in
 * notifyDataSetChanged. Nodes with lastLevel 1 fetch their agents from the server on first opening
 * and keep them as children for later openings.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.entity.AgentByOrgEntity;
import com.star.taxbaby.entity.TaxOrgEntity;
import com.star.taxbaby.ui.activity.MingLuDetailActivity;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 树形列表转换
 */
public class TreeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Nodes built by setData never set imUsername, so they are always TYPE_NODE rows; agent nodes
     * get it from the server reply, and one with an empty username is drawn as an organisation
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(list.get(position).imUsername)) {
            return TYPE_NODE;
        } else {
            return TYPE_AGENT;
        }
    }

    private Context context;

    public TreeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows currently shown, in display order; null until setData, which getItemCount treats as
     * empty.
     */
    public List<TreeNode> list;
    /**
     * Every node created so far, keyed by its code; the agent reply uses it to find the parent and
     * to skip agents already added.
     */
    public HashMap<String, TreeNode> allNode = new HashMap<>();

    /**
     * Replaces the visible list with the top-level organisations, all closed, and links their
     * children and grandchildren under them without showing them. allNode is not cleared, so codes
     * from an earlier call stay mapped, and a repeated code maps to the node put last. No notify
     * is sent here, so the caller has to refresh the view.
     */
    public void setData(TaxOrgEntity entity) {
        list = new ArrayList<>();
        for (TaxOrgEntity.DataBean.TaxOrgListBean t : entity.getData().getTaxOrgList()) {
            TreeNode node = new TreeNode();
            node.level = 0;
            node.open = false;
            node.swjgDm = t.getSwjgDm();
            node.swjgMc = t.getSwjgMc();
            node.parrent = null;
            node.lastLevel = t.getLastLevel();
            list.add(node);
            allNode.put(t.getSwjgDm(), node);
            for (TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX childsBeanX : t.getChilds()) {
                TreeNode node1 = new TreeNode();
                node1.level = node.level + 1;
                node1.open = false;
                node1.swjgDm = childsBeanX.getSwjgDm();
                node1.swjgMc = childsBeanX.getSwjgMc();
                node1.parrent = node;
                node1.lastLevel = childsBeanX.getLastLevel();
                node.childs.add(node1);
                allNode.put(childsBeanX.getSwjgDm(), node1);
                // The loops stop at level 2; agents fetched later sit one level below their
                // parent.
                for (TaxOrgEntity.DataBean.TaxOrgListBean.ChildsBeanX.ChildsBean childsBean : childsBeanX.getChilds()) {
                    TreeNode node2 = new TreeNode();
                    node2.level = node1.level + 1;
                    node2.open = false;
                    node2.swjgDm = childsBean.getSwjgDm();
                    node2.swjgMc = childsBean.getSwjgMc();
                    node2.parrent = node1;
                    node2.lastLevel = childsBean.getLastLevel();
                    node1.childs.add(node2);
                    allNode.put(childsBean.getSwjgDm(), node2);
                }
            }

        }
    }

    private final int TYPE_NODE = 1;
    private final int TYPE_AGENT = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v = null;

        if (viewType == TYPE_NODE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_treenode, parent, false);
            holder = new TreeNodeViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_second_lv, parent, false);
            holder = new TreeNodeAgentViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        final TreeNode treeNode = list.get(position);

        if (type == TYPE_NODE) {
            TreeNodeViewHolder viewHolder = (TreeNodeViewHolder) holder;
            if (treeNode.level == 0) {
                viewHolder.ivFirst.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivFirst.setVisibility(View.INVISIBLE);
            }
            // A node shows an arrow when it has children or can fetch agents (lastLevel 1): ▼
            // while closed, ▲ while open, and a node with neither shows its name only. repeat
            // indents by level, e.g. a closed level-2 node X with children gives "---- X ▼".
            if ((treeNode.childs.size() > 0 && treeNode.open == false) || (treeNode.lastLevel == 1 && treeNode.open == false)) {
                viewHolder.tvName.setText(repeat("--", treeNode.level, treeNode.swjgMc + " ▼"));
            } else if ((treeNode.childs.size() > 0 && treeNode.open == true) || (treeNode.lastLevel == 1 && treeNode.open == true)) {
                viewHolder.tvName.setText(repeat("--", treeNode.level, treeNode.swjgMc + " ▲"));
            } else {
                viewHolder.tvName.setText(repeat("--", treeNode.level, "" + treeNode.swjgMc));
            }
            // The listener is set again on every bind, so it captures the node and position from
            // the latest bind; each click ends in a full notify, which rebinds all rows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (treeNode.open) {

                        treeNode.open = false;
                        // Closing removes every descendant row, not just direct children, so open
                        // subtrees below vanish too.
                        if (treeNode.childs.size() > 0) {
                            removeChild(treeNode, list);
                        }
                    } else {

                        // Only a lastLevel 1 node with no children yet asks the server; once
                        // agents are cached it takes the else branch and reuses them. open is set
                        // before the request so the notify at the end of onClick already shows ▲
                        // while the reply is pending.
                        if (treeNode.lastLevel == 1 && treeNode.childs.size() == 0) {
                            treeNode.open = true;
                            RequestParams.Builder builder = RequestParams.builder().what(NoHttpRequestResultHandler.AGENT_LIST)
                                    .url("https://api.example/SBB/client/taxpayerCommonApp/findTaxAgentListByOrg")
                                    .withParam("swjgDm", treeNode.swjgDm)
                                    .withIdentity();
                            NoHttpRequestManager.addRequest(builder.build()).runOnUI().success((response) -> {
                                AgentByOrgEntity entity = new Gson().fromJson(response.get(), AgentByOrgEntity.class);
                                // Nothing changes when the reply's result is false or its agent
                                // list is empty, and the node stays open with no children.
                                if (entity.isResult()) {
                                    if (entity.getData().getTaxAgentList().size() == 0) {
                                        return;
                                    }
                                    for (AgentByOrgEntity.DataBean.TaxAgentListBean t : entity.getData().getTaxAgentList()) {
                                        // Agents already known by code are skipped, so repeated
                                        // replies add no duplicates; new ones take their parent
                                        // and level from the node mapped to the reply's
                                        // organisation code and are added to the clicked node's
                                        // children.
                                        if (!allNode.containsKey(t.getSwryDm())) {
                                            TreeNode node2 = new TreeNode();
                                            node2.parrent = allNode.get(entity.getData().getSwjgDm());
                                            node2.swjgMc = t.getSwryxm();
                                            node2.swjgDm = t.getSwryDm();
                                            node2.imUsername = t.getImUsername();
                                            node2.post = t.getPost();
                                            node2.level = node2.parrent.level + 1;
                                            node2.open = false;
                                            treeNode.childs.add(node2);
                                            allNode.put(t.getSwryDm(), node2);
                                        }
                                    }
                                    // The agents go right below the node where it is shown now,
                                    // e.g. at 4 and 5 for a node at 3, and only while it is open and
                                    // they are not shown yet: a node closed, hidden or already
                                    // filled by an earlier reply keeps them for its next opening.
                                    int index = list.indexOf(treeNode) + 1;
                                    if (!treeNode.open || index == 0 || treeNode.childs.isEmpty() || list.contains(treeNode.childs.get(0))) {
                                        return;
                                    }
                                    for (int i = 0; i < treeNode.childs.size(); i++) {
                                        TreeNode node2 = treeNode.childs.get(i);
                                        node2.open = false;
                                        list.add(index + i, node2);
                                    }
                                    TreeListAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // Opening inserts only direct children, each reset to closed, right
                            // after this row; e.g. a row at position 2 with three children puts
                            // them at 3, 4 and 5. Grandchildren stay hidden until their own parent
                            // is opened.
                            treeNode.open = true;
                            if (treeNode.childs.size() > 0) {
                                int index = position + 1;
                                for (int i = 0; i < treeNode.childs.size(); i++) {
                                    TreeNode node = treeNode.childs.get(i);
                                    node.open = false;
                                    list.add(index + i, node);
                                }
                            }

                        }

                    }
                    TreeListAdapter.this.notifyDataSetChanged();
                }
            });

        } else {
            TreeNodeAgentViewHolder viewHolder = (TreeNodeAgentViewHolder) holder;
            viewHolder.job.setText(treeNode.post);
            viewHolder.name.setText(treeNode.swjgMc);
            // The round title shows the last two characters of the name, e.g. a four-character
            // name gives its third and fourth.
            viewHolder.tittleName.setText(treeNode.swjgMc.substring(treeNode.swjgMc.length() - 2, treeNode.swjgMc.length()));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the agent's code under the extra key "dm".
                    Intent mingluDetail = new Intent(context, MingLuDetailActivity.class);
                    mingluDetail.putExtra("dm", treeNode.swjgDm);
                    context.startActivity(mingluDetail);
                }
            });
        }
    }


    /**
     * Depth-first: removes each child row and then its subtree, so one call clears every
     * descendant of root from the visible list. Descendants keep their open flags; opening resets
     * each reinserted child to closed.
     */
    private void removeChild(TreeNode root, List<TreeNode> sourceList) {
        if (root.childs.size() == 0) {
            return;
        }
        for (TreeNode t : root.childs) {
            sourceList.remove(t);
            removeChild(t, sourceList);
        }
    }


    /**
     * the basic unit treeNode
     */
    public static class TreeNode {
        /**
         * Depth from the top: 0 for top-level organisations, one more per step down; drives
         * indentation and the first-level icon.
         */
        public int level;
        public boolean open;
        //all children treeNode
        public List<TreeNode> childs = new ArrayList<>();
        public TreeNode parrent;
        //base information
        public String swjgDm;
        public String swjgMc;
        /**
         * Non-empty only for agent nodes; decides the row type.
         */
        private String imUsername;
        public String post;
        /**
         * Value 1 marks an organisation whose agents are fetched on first opening; agent nodes
         * leave it 0.
         */
        public int lastLevel;
    }

    /**
     * viewHolder
     */
    public static class TreeNodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFirst;
        public TextView tvName;

        public TreeNodeViewHolder(View itemView) {
            super(itemView);
            ivFirst = itemView.findViewById(R.id.iv_first);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public static class TreeNodeAgentViewHolder extends RecyclerView.ViewHolder {
        TextView tittleName;
        TextView name;
        TextView job;

        public TreeNodeAgentViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_public_secone_name);
            tittleName = itemView.findViewById(R.id.item_public_secone_tittle_name);
            job = itemView.findViewById(R.id.item_public_secone_job);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Prefixes txt with count copies of prefix.
     */
    private String repeat(String prefix, int count, String txt) {
        // Level 0 returns the text unchanged, without the separating space added for deeper
        // levels.
        if (count == 0) {
            return txt;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(prefix);
        }
        builder.append(" ").append(txt);
        return builder.toString();
    }
}
