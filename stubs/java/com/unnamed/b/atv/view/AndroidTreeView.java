// Stand-in for AndroidTreeView (com.unnamed.b.atv, not served here): a vertical LinearLayout per
// level (in a ScrollView styled with the container style); each node is its row view above a
// container of its children's rows, made when the node is first expanded and shown or hidden as
// it expands or collapses. A row tap calls the node's click listener and toggles a node that has
// children.
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import java.util.IdentityHashMap;
import java.util.Map;

public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private final Map<TreeNode, LinearLayout> containers = new IdentityHashMap<>();
    private int containerStyle;
    private boolean animate;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animate) {
        this.animate = animate;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public View getView(int style) {
        containerStyle = style;
        return getView();
    }

    public View getView() {
        ScrollView scroll = new ScrollView(context);
        LinearLayout box = newContainer();
        containers.put(root, box);
        scroll.addView(box);
        root.setExpanded(true);
        fillChildren(root);
        return scroll;
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        fillChildren(node);
        LinearLayout box = containers.get(node);
        if (box != null) {
            box.setVisibility(View.VISIBLE);
            if (animate) {
                box.setAlpha(0f);
                box.animate().alpha(1f).setDuration(200);
            }
        }
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        LinearLayout box = containers.get(node);
        if (box != null) {
            box.setVisibility(View.GONE);
        }
    }

    private LinearLayout newContainer() {
        LinearLayout box = containerStyle != 0
                ? new LinearLayout(context, null, 0, containerStyle) : new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        return box;
    }

    /** Adds views for the children that have none yet (children may be added after display). */
    private void fillChildren(TreeNode node) {
        LinearLayout box = containers.get(node);
        if (box == null) {
            return;
        }
        for (int i = box.getChildCount(); i < node.getChildren().size(); i++) {
            box.addView(nodeView(node.getChildren().get(i)));
        }
    }

    private View nodeView(final TreeNode node) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        View row;
        if (node.getViewHolder() != null) {
            row = node.getViewHolder().getView();
        } else {
            TextView text = new TextView(context);
            text.setText(String.valueOf(node.getValue()));
            row = text;
        }
        row.setOnClickListener(v -> {
            if (node.getClickListener() != null) {
                node.getClickListener().onClick(node, node.getValue());
            }
            if (!node.getChildren().isEmpty()) {
                toggleNode(node);
            }
        });
        wrapper.addView(row);
        LinearLayout box = newContainer();
        containers.put(node, box);
        wrapper.addView(box);
        if (node.isExpanded()) {
            fillChildren(node);
        } else {
            box.setVisibility(View.GONE);
        }
        return wrapper;
    }
}
