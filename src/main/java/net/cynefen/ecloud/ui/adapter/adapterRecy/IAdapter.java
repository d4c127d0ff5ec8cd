/*
 * Declares the contract for a RecyclerView adapter over a list of M items: view-type and holder
 * hooks, getting and setting data, header and footer views, and an item click listener.
 */
package net.cynefen.ecloud.ui.adapter.adapterRecy;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface IAdapter<VH, M> {

	public List<M> getData();

	public int getAdvanceViewType(int position);

	public RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType);

	/**
	 * VH is the holder type bound here, while onCreateAdvanceViewHolder returns a plain
	 * RecyclerView.ViewHolder rather than VH.
	 */
	public void onBindAdvanceViewHolder(VH holder, int position);

	public void setData(List<M> userList);

	/**
	 * 添加 底部view
	 *
	 * @param footView
	 */
	public void addFooterView(View footView);

	/**
	 * 添加 顶部view
	 *
	 * @param headView
	 */
	public void addHeaderView(View headView);

	public void setListener(ItemClickInterface<M> listener);
}
