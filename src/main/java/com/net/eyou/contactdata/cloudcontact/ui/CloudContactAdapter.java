/*
 * Shows cloud contact data in a RecyclerView and picks one layout for every row from the lists it
 * was given. Resources alone give group rows, an added UserEntity list gives contact rows, the
 * selectable flag gives checkbox rows, and a null resource list gives a placeholder row. Contact
 * rows swipe sideways to show a delete button, and the open rows are remembered as position
 * strings in `lists` so that rebinding restores them. A confirmed delete calls ProtocolWebDAV on a
 * new thread and then tells the delete listener. Listeners and the selection list come in through
 * setters, and changes to flags show only after a rebind.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.view.maildialog.MailDialog;
import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.view.CircleImageView;

public class CloudContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type codes returned by getItemViewType; onCreateViewHolder maps each code to one layout
	 * and holder class.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_USER = 1;
	private static final int TYPE_USER_SELECTABLE = 2;
	private static final int TYPE_NULL = 3;
	private OnItemClickListener mOnItemClickListener;
	private OnWriteClickListener mOnWriteClickListener;
	private OnIsshowListener mOnIsshowListener;
	private OnDeleteListener mOnDeleteListener;
	/**
	 * Only matters when userEntityList is set: it switches contact rows between the
	 * swipe-to-delete layout and the checkbox layout.
	 */
	private boolean isSelectable;
	Context context;
	private List<DavResource> list;
	List<UserEntity> userEntityList;
	LayoutInflater mInflater;
	private boolean isImEnable;
	private AccountManager mAccountManager;
	private Account mAccount;
	/**
	 * Emails of selected contacts, compared against each entity's email at bind time to set its
	 * checkbox.
	 */
	private List<String> mSelectContacts = new ArrayList<String>();
	OnCheckBoxClickListener callback;
	MailDialog.Builder builder;
	/**
	 * Positions of contact rows currently swiped open, stored as strings; opening row 3 adds "3",
	 * and closing it removes "3".
	 */
	List<String> lists = new ArrayList<String>();
	private int success = 1;

	/**
	 * Group mode: userEntityList stays null, so rows are the resources themselves and getItemCount
	 * uses list.size().
	 */
	public CloudContactAdapter(Context mContext, List<DavResource> list) {
		this.context = mContext;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
		mAccountManager = AccountManager.getInstance(context);
		mAccount = mAccountManager.getDefaultAccount();
	}


	/**
	 * Contact mode: the user list drives the row count, and the resource list is passed on to item
	 * click listeners.
	 */
	public CloudContactAdapter(Context mContext, List<DavResource> list, List<UserEntity> userEntityList) {
		this.context = mContext;
		this.list = list;
		this.userEntityList = userEntityList;
		mInflater = LayoutInflater.from(mContext);
		mAccountManager = AccountManager.getInstance(context);
		mAccount = mAccountManager.getDefaultAccount();
	}

	/**
	 * Selection mode when isSelectable is true; the callback receives checkbox clicks.
	 */
	public CloudContactAdapter(Context mContext, List<DavResource> list, List<UserEntity> userEntityList, boolean isSelectable, OnCheckBoxClickListener callback) {
		this.context = mContext;
		this.list = list;
		this.userEntityList = userEntityList;
		this.isSelectable = isSelectable;
		this.callback = callback;
		mInflater = LayoutInflater.from(mContext);
		mAccountManager = AccountManager.getInstance(context);
		mAccount = mAccountManager.getDefaultAccount();
	}


	/**
	 * Rebinds every row, which is needed after setSelectable or setmSelectContacts because bound
	 * rows keep their old type and checkbox state until then.
	 */
	public void notifyData() {
		notifyDataSetChanged();
	}


	/**
	 * The type ignores position, so all rows share one type. A null resource list wins even when
	 * users are present, then users decide between plain and selectable.
	 */
	@Override
	public int getItemViewType(int position) {
		if (list != null) {
			if (userEntityList != null) {
				if (isSelectable) {
					return TYPE_USER_SELECTABLE;
				}
				return TYPE_USER;
			} else {
				return TYPE_GROUP;
			}
		} else {
			return TYPE_NULL;
		}
	}

	/**
	 * Contact rows outnumber nothing else: when userEntityList is set its size is the count,
	 * otherwise the resource list size is.
	 */
	@Override
	public int getItemCount() {
		if (userEntityList != null) {
			return  userEntityList.size();
		} else {
			return list.size();
		}



	}

	/**
	 * Any code other than the three known ones falls through to the placeholder layout.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 根据条目类型加载对应布局并创建ViewHolder
		if (viewType == TYPE_GROUP) {

			View view = mInflater.inflate(R.layout.adapter_group, parent, false);
			return new RecyclerViewViewHolder(view);
		}


		if (viewType == TYPE_USER) {

			View view = mInflater.inflate(R.layout.adapter_userbycloud, parent, false);
			return new RecyclerViewViewHolderUser(view);
		}

		if (viewType == TYPE_USER_SELECTABLE) {

			View view = mInflater.inflate(R.layout.adapter_user_select, parent, false);
			return new RecyclerViewViewHolderUserSe(view);
		}

		View view = mInflater.inflate(R.layout.adapter_null, parent, false);
		return new RecyclerViewViewHoldernull(view);
	}




	/**
	 * Each branch first reports its mode to OnIsshowListener: 0 for group rows, 1 for both contact
	 * row kinds.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		if (holder instanceof RecyclerViewViewHolder) {
			if (mOnIsshowListener != null){
				mOnIsshowListener.OnIsshowClick(0);
			}
			final RecyclerViewViewHolder recyclerViewViewHolder = (RecyclerViewViewHolder) holder;
			recyclerViewViewHolder.tv_group_name.setText(list.get(i).getName());
			// Clicks are taken by the first child of the row, which relies on the group layout's
			// root being a LinearLayout.
			View view = ((LinearLayout) recyclerViewViewHolder.itemView).getChildAt(0);
			if (mOnItemClickListener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The layout position is read at click time, so a row that has moved since
						// binding still reports where it is now.
						int pos = recyclerViewViewHolder.getLayoutPosition();
						mOnItemClickListener.onItemClick(recyclerViewViewHolder.itemView, pos,list,null);
					}
				});
			}
		} else if (holder instanceof RecyclerViewViewHolderUser) {
			if (mOnIsshowListener != null){
				mOnIsshowListener.OnIsshowClick(1);
			}
			final RecyclerViewViewHolderUser user = (RecyclerViewViewHolderUser) holder;
			final UserEntity userEntity = userEntityList.get(i);
			user.iv_user_write.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnWriteClickListener != null) {
						// The bound position i is passed both as the position and as the third
						// argument.
						mOnWriteClickListener.OnWriteClick(user, i,i);
					}
				}
			});
			if (mOnItemClickListener != null) {
				user.rel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = user.getLayoutPosition();
						mOnItemClickListener.onItemClick(user.itemView, pos,list,userEntity);
					}
				});
			}
			user.tv_user_name.setText(userEntity.getRn());
			user.tv_user_email.setText(userEntity.getEmail());
			user.av_user_avatar.setImageDrawable(CircleImageView.createTextDrawable(null, userEntity.getEmail()));
			//移动后的隐藏和显示
			if (lists.contains(i + "")) {
				user.itemView.scrollTo(user.tv_item_delete.getWidth(), 0);
			} else {
				user.itemView.scrollTo(0, 0);
			}
			// Making the main part as wide as the screen pushes the delete button off the right
			// edge until the row is swiped.
			user.rel.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
			user.hvs.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// On release the row snaps open or shut at half the delete button's width.
					// With a width of 200, a scrollX of 120 opens it and 80 closes it.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						//移动到最后的位置
						int scrollX = user.hvs.getScrollX();
						int with = user.tv_item_delete.getWidth();
						if (scrollX >= with / 2) {
							user.itemView.scrollTo(with, 0);
							if (!lists.contains(i + "")) {
								lists.add(i + "");
							}
						} else {
							user.itemView.scrollTo(0, 0);
							if (lists.contains(i + "")) {
								lists.remove(i + "");
							}
						}
					}

					// Returning false lets the HorizontalScrollView still handle the touch and
					// scroll itself.
					return false;
				}
			});
			//设置删除,点击后应该要回到原来的位置
			user.tv_item_delete.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing delete scrolls the row shut; returning false lets the click still
					// fire and open the dialog below.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						user.itemView.scrollTo(0, 0);
					}
					return false;
				}
			});
			//dialog删除按钮动作
			user.tv_item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new builder is made on each click and kept in the field, replacing the
					// previous one.
					builder = new MailDialog.Builder(context);
					builder.setTitle(R.string.ct_operate_notice);
					builder.setMessage(context.getString(R.string.contact_delete_tips, ""));
					builder.setPositiveButton(context.getString(R.string.ct_okay_action), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The WebDAV delete does network IO, so it runs on its own thread. The
							// listener is called on that thread only after delfile returns, and an
							// IOException is just logged.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The rows are sorted by name, so the card's own URL (base URL
										// plus resource path) is deleted, not the i-th server entry.
										ProtocolWebDAV.getInstance().delfile(mAccount, userEntity.getPath());
										mOnDeleteListener.OnDelete(user, i);
									} catch (IOException e) {
										e.printStackTrace();
										Log.e("delfile",e.getLocalizedMessage());
									}
								}
							}).start();
							// The dialog closes right away without waiting for the delete to
							// finish.
							dialog.dismiss();
						}
					});
					builder.setNeutralButton(context.getString(R.string.ct_cancel_action), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel only scrolls the row shut; its position string stays in
							// lists.
							user.itemView.scrollTo(0, 0);
						}
					});
					builder.create().show();
				}
			});
		} else if(holder instanceof  RecyclerViewViewHolderUserSe) {
			if (mOnIsshowListener != null){
				mOnIsshowListener.OnIsshowClick(1);
			}
			final RecyclerViewViewHolderUserSe userSe = (RecyclerViewViewHolderUserSe) holder;
			final UserEntity userEntity = userEntityList.get(i);
			// Selection is rebuilt from the email list on every bind, overwriting whatever
			// selected flag the entity had.
			if (mSelectContacts != null && mSelectContacts.contains(userEntity.getEmail())) {
				userEntity.setSelected(true);
			} else {
				userEntity.setSelected(false);
			}
			// The top section of the selectable layout is always hidden in this adapter.
			userSe.lin_top.setVisibility(View.GONE);
			userSe.cb_user_select.setChecked(userEntity.isSelected());
			userSe.cb_user_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onCheckBoxClick(userSe, i);
					}
				}
			});
			// The tag carries the row position on the checkbox itself.
			userSe.cb_user_select.setTag(Integer.valueOf(i));
			userSe.tv_user_name.setText(userEntity.getRn());
			userSe.tv_user_email.setText(userEntity.getEmail());
			userSe.av_user_avatar.setImageDrawable(CircleImageView.createTextDrawable(null,userEntity.getEmail()));
		} else {
			final RecyclerViewViewHoldernull recyclerViewViewHolder = (RecyclerViewViewHoldernull) holder;
		}
	}
	//ViewHolder类，继承ViewHolder基类，
	public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
		TextView tv_group_name;
		
		
		public RecyclerViewViewHolder(View itemView) {
			super(itemView);
			tv_group_name = itemView.findViewById(R.id.tv_group_name);
		}

	}

	public class RecyclerViewViewHolderUser extends RecyclerView.ViewHolder {
		TextView tv_catagory, tv_user_name, tv_user_email, tv_item_delete;
		CircleImageView av_user_avatar;
		ImageView iv_user_write;
		LinearLayout ll_hidden;
		HorizontalScrollView hvs;
		RelativeLayout rel;


		public RecyclerViewViewHolderUser(View itemView) {
			super(itemView);
			tv_catagory = itemView.findViewById(R.id.tv_catagory);
			av_user_avatar = itemView.findViewById(R.id.av_user_avatar);
			tv_user_name = itemView.findViewById(R.id.tv_user_name);
			tv_user_email = itemView.findViewById(R.id.tv_user_email);
			iv_user_write = itemView.findViewById(R.id.iv_user_write);
			ll_hidden = itemView.findViewById(R.id.ll_hidden);
			tv_item_delete = itemView.findViewById(R.id.tv_item_delete);
			hvs = itemView.findViewById(R.id.hvs);
			rel = itemView.findViewById(R.id.rel);
		}

	}

	public class RecyclerViewViewHolderUserSe extends RecyclerView.ViewHolder {
		TextView tv_catagory, tv_user_name, tv_user_email;
		CircleImageView av_user_avatar;
		CheckBox cb_user_select;
		LinearLayout lin_top;


		public RecyclerViewViewHolderUserSe(View itemView) {
			super(itemView);
			cb_user_select = itemView.findViewById(R.id.cb_user_select);
			tv_catagory = itemView.findViewById(R.id.tv_catagory);
			av_user_avatar = itemView.findViewById(R.id.av_user_avatar);
			tv_user_name = itemView.findViewById(R.id.tv_user_name);
			tv_user_email = itemView.findViewById(R.id.tv_user_email);
			lin_top = itemView.findViewById(R.id.lin_top);
		}

	}

	public class RecyclerViewViewHoldernull extends RecyclerView.ViewHolder {
		TextView tv_tishi;

		public RecyclerViewViewHoldernull(View itemView) {
			super(itemView);
			tv_tishi = itemView.findViewById(R.id.tv_tishi);
		}

	}
	/**
	 * Scans the user list and returns the first index whose sort letters, uppercased, begin with
	 * the character code section, or -1 if none do. For example, section 66 ('B') matches an entry
	 * sorted under "b".
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < userEntityList.size(); i++) {
			String sortStr = userEntityList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 设置item点击监听
	 * @param listener
	 */

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}


	/**
	 * Affects the type of every row in contact mode, and only after a rebind such as notifyData.
	 */
	public void setSelectable(boolean selectable) {
		isSelectable = selectable;
	}

	public void setImEnable(boolean imEnable) {
		isImEnable = imEnable;
	}

	public void setmOnWriteClickListener(OnWriteClickListener mOnWriteClickListener) {
		this.mOnWriteClickListener = mOnWriteClickListener;
	}

	/**
	 * Called when a contact row's write icon is tapped.
	 */
	public interface OnWriteClickListener {
		void OnWriteClick(RecyclerView.ViewHolder holder, int position, int success);
	}

	public void setOnIsshowListener(OnIsshowListener mOnIsshowListener) {
		this.mOnIsshowListener = mOnIsshowListener;
	}

	/**
	 * Receives 0 when a group row binds and 1 when either kind of contact row binds.
	 */
	public interface  OnIsshowListener{
		void OnIsshowClick(int i);
	}

	public interface OnCheckBoxClickListener {
		void onCheckBoxClick(RecyclerView.ViewHolder holder, int position);
	}


	/**
	 * The list is kept as passed, and later changes to it show on the next bind.
	 */
	public void setmSelectContacts(List<String> selectContacts) {
		this.mSelectContacts = selectContacts;
	}

	public void setmOnDeleteListener(OnDeleteListener mOnDeleteListener) {
		this.mOnDeleteListener = mOnDeleteListener;
	}

	/**
	 * Called on the delete worker thread after the server delete succeeds, with the contact row's
	 * holder and bound position.
	 */
	public interface OnDeleteListener{
		void OnDelete(RecyclerView.ViewHolder holder, int position);
	}
}
