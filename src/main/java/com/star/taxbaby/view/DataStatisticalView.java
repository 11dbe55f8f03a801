/*
 * Builds tree nodes for a multi-level statistics tree, one node per map of counts and level data.
 * Each node shows the number of people who should be deducted, who already were, and who were not.
 * A per-node view holder draws the name with dash indentation and an expand arrow. Taps on the
 * name go to the toggle listener. Taps on any of the three count areas go to the click listener,
 * or to the shared static default listener, along with a code of 1, 2 or 3.
 */
package com.star.taxbaby.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.util.TwiceConsumer;
import com.unnamed.b.atv.model.TreeNode;

import java.util.Map;

public class DataStatisticalView {

	/**
	 * Per-instance listener; when null, the holder falls back to defaultClickListener.
	 */
	private TwiceConsumer<IconTreeItem, Integer> clickListener;
	private Consumer<TreeNode> toggleListener;
	/**
	 * Static, so one default listener is shared by every DataStatisticalView created after it is
	 * set.
	 */
	private static TwiceConsumer<IconTreeItem, Integer> defaultClickListener;
	private Activity mContext;

	public static void setDefaultClickListener(
			TwiceConsumer<IconTreeItem, Integer> defaultClickListener) {
		DataStatisticalView.defaultClickListener = defaultClickListener;
	}

	/**
	 * Factory; the activity is later used as the context for each node's view holder.
	 */
	public static DataStatisticalView get(Activity mContext) {
		DataStatisticalView view = new DataStatisticalView();
		view.mContext = mContext;
		return view;
	}

	public DataStatisticalView onToggle(Consumer<TreeNode> listener) {
		this.toggleListener = listener;
		return this;
	}

	// 初始化/内容控件点击事件监听
	public DataStatisticalView onClick(
			TwiceConsumer<IconTreeItem, Integer> listener) {
		this.clickListener = listener;
		return this;
	}

	/**
	 * Inner (non-static) class, so instances are tied to an enclosing DataStatisticalView;
	 * getTreeNode creates them through the current instance.
	 */
	public class IconTreeItem {
		private Integer alreadyBindNum;
		private String currentLevel;
		private String dm;
		private String mc;
		private String nextLevel;
		private Integer shouldBindNum;
		private Integer unBindNum;

		public String getCurrentLevel() {
			return currentLevel;
		}

		public void setCurrentLevel(String currentLevel) {
			this.currentLevel = currentLevel;
		}

		public String getMc() {
			return mc;
		}

		public void setMc(String mc) {
			this.mc = mc;
		}

		public String getDm() {
			return dm;
		}

		public void setDm(String dm) {
			this.dm = dm;
		}

		public Integer getAlreadyBindNum() {
			return alreadyBindNum;
		}

		public void setAlreadyBindNum(Integer alreadyBindNum) {
			this.alreadyBindNum = alreadyBindNum;
		}

		public String getNextLevel() {
			return nextLevel;
		}

		public void setNextLevel(String nextLevel) {
			this.nextLevel = nextLevel;
		}

		public Integer getShouldBindNum() {
			return shouldBindNum;
		}

		public void setShouldBindNum(Integer shouldBindNum) {
			this.shouldBindNum = shouldBindNum;
		}

		public Integer getUnBindNum() {
			return unBindNum;
		}

		public void setUnBindNum(Integer unBindNum) {
			this.unBindNum = unBindNum;
		}
	}

	/**
	 * Numeric entries must be Doubles, as produced by generic JSON-to-map parsing, and are
	 * truncated to ints; a missing or non-Double value throws on the cast or on unboxing.
	 */
	public TreeNode getTreeNode(Map<String, Object> map) {
		IconTreeItem item = new DataStatisticalView.IconTreeItem();
		item.setUnBindNum(((Double) map.get("unBindNum")).intValue());
		item.setAlreadyBindNum(((Double) map.get("alreadyBindNum")).intValue());
		item.setShouldBindNum(((Double) map.get("shouldBindNum")).intValue());
		item.setNextLevel((String) map.get("nextLevel"));
		item.setCurrentLevel((String) map.get("currentLevel"));
		item.setMc((String) map.get("mc"));
		item.setDm((String) map.get("dm"));
		// Each node gets its own holder, so several rows never share views.
		Holder holder = new Holder(mContext);
		return new TreeNode(item).setViewHolder(holder);
	}

	private class Holder extends TreeNode.BaseNodeViewHolder<IconTreeItem> implements
			View.OnClickListener {

		private LinearLayout allContainer;// 应扣人数
		private LinearLayout regContainer;// 已扣人数
		private LinearLayout notContainer;// 未扣人数
		private TextView allTv;
		private TextView allNo;
		private TextView regTv;
		private TextView regNo;
		private TextView notTv;
		private TextView notNo;
		private TextView nameTv;// 单位信息

		private IconTreeItem value;

		/**
		 * Looks up all child views and fills in the name and the three counts; the listeners wired
		 * later rely on the container and name fields set here.
		 */
		private void initView(View view, IconTreeItem item, TreeNode node) {
			allContainer = view
					.findViewById(R.id.data_statistical_all);
			regContainer = view
					.findViewById(R.id.data_statistical_reg);
			notContainer = view
					.findViewById(R.id.data_statistical_not);

			allTv = view.findViewById(R.id.data_statistical_all_tv);
			allNo = view
					.findViewById(R.id.data_statistical_all_number);
			regTv = view.findViewById(R.id.data_statistical_reg_tv);
			regNo = view
					.findViewById(R.id.data_statistical_reg_number);
			notTv = view.findViewById(R.id.data_statistical_not_tv);
			notNo = view
					.findViewById(R.id.data_statistical_not_number);

			nameTv = view.findViewById(R.id.name_tv);

			String flag = node.isExpanded() ? "▲" : "▼";
			// Leaf rows (empty nextLevel) get no arrow, since there is nothing to expand.
			if (TextUtils.isEmpty(item.getNextLevel()))
				flag = "";

			StringBuilder builder = new StringBuilder();
			// currentLevel must be a numeric string; for example "2" yields "----" before the
			// name, while a non-numeric value throws NumberFormatException.
			for (int i = 0; i < Integer.valueOf(item.getCurrentLevel()); i++) {
				builder.append("--");
			}
			nameTv.setText(builder.toString() + item.getMc() + flag);
			allNo.setText(String.valueOf(item.getShouldBindNum()));
			regNo.setText(String.valueOf(item.getAlreadyBindNum()));
			notNo.setText(String.valueOf(item.getUnBindNum()));
		}

		private void initListener(IconTreeItem item) {
			allContainer.setOnClickListener(this);
			regContainer.setOnClickListener(this);
			notContainer.setOnClickListener(this);

			// The toggle listener runs first, so the arrow redrawn below reflects the node's
			// expanded state after the toggle.
			nameTv.setOnClickListener(v -> {
				if (toggleListener != null) {
					toggleListener.apply(mNode);
				}
				String flag = mNode.isExpanded() ? "▲" : "▼";
				if (TextUtils.isEmpty(item.getNextLevel()))
					flag = "";
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < Integer.valueOf(item.getCurrentLevel()); i++) {
					builder.append("--");
				}
				nameTv.setText(builder.toString() + item.getMc() + flag);
			});
		}

		Holder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(TreeNode node, IconTreeItem value) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(
					R.layout.view_statistiacal_cell, null, false);
			// Stored for onClick, which reads it later; clicks therefore depend on this view
			// having been created first.
			this.value = value;
			initView(view, value, node);
			initListener(value);
			return view;
		}

		/**
		 * Resolved on every click, so a default set after the node was built still applies; the
		 * result is null when neither listener is set.
		 */
		private TwiceConsumer<IconTreeItem, Integer> getClicker() {
			if (clickListener == null) {
				return defaultClickListener;
			}
			return clickListener;
		}

		@Override
		public void onClick(View v) {
			// Maps the three containers to codes 1 (should deduct), 2 (already deducted) and 3
			// (not deducted); any other view id is ignored.
			switch (v.getId()) {
			case R.id.data_statistical_all:// 查看应扣人员
				this.getClicker().apply(this.value, 1);
				break;
			case R.id.data_statistical_reg:// 查看已扣人员
				this.getClicker().apply(this.value, 2);
				break;
			case R.id.data_statistical_not:// 查看未扣人员
				this.getClicker().apply(this.value, 3);
				break;
			default:
				break;
			}
		}
	}
}
