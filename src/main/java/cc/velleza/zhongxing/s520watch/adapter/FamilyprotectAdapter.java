/*
 * RecyclerView adapter for a swipeable list of contacts, showing each contact's name, number and
 * avatar. Every click is forwarded to the listener as a TypeBean holding a code and the bound
 * position: 10 for the delete button and the second row area, 20 for the first area. The avatar
 * depends on the device type read once in the constructor. On the 4G watch type, a suffix after
 * the last '@' in the name picks a built-in icon. Otherwise the contact's icon string is written
 * to a per-position file and decoded. Opening and closing rows is tracked by the swipe library's
 * mItemManger, which each bind and remove keep in step.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ContactsEntity;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.TypeBean;
import cc.velleza.zhongxing.s520watch.utils.CameraUtils;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.RoundedImageView;

import cn.yc.base.listener.BaseOnItemListener;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FamilyprotectAdapter extends RecyclerSwipeAdapter<FamilyprotectAdapter.SimpleViewHolder> {

	private Context mContext;
	private List<ContactsEntity> mData;
	private BaseOnItemListener<TypeBean> mListener;
	private File file;
	/**
	 * Directory prefix for the avatar files; each row writes path + position + "_head.jpg".
	 */
	String path = "";
	private String headPic = "_head.jpg";
	/**
	 * Scratch bitmap reused by every bind; only the most recent decode is referenced here.
	 */
	private Bitmap photo = null;
	private boolean Is4GWatch;
	private HashMap<String, Integer> Icons_4gWatch = new HashMap(7);

	public FamilyprotectAdapter(Context context, List<ContactsEntity> data,String path, BaseOnItemListener<TypeBean> listener) {
		this.mContext = context;
		this.mData = data;
		this.mListener = listener;
		this.path = path;
		Device device = VellezaConfig.getCurDevice();
		// Checked once here: if the current device changes later, the adapter keeps its first
		// choice of avatar source until it is recreated.
		Is4GWatch = device != null
				&& device.getDeviceTypeID() == VellezaConfig.SupportDeviceType.S4GWatch.getType();
		if (Is4GWatch) {
			Icons_4gWatch.put("@father", R.drawable.type_58_index01);
			Icons_4gWatch.put("@mother", R.drawable.type_58_index02);
			Icons_4gWatch.put("@grandpa", R.drawable.type_58_index03);
			Icons_4gWatch.put("@grandma", R.drawable.type_58_index04);
			Icons_4gWatch.put("@uncle", R.drawable.type_58_index05);
			Icons_4gWatch.put("@auntie", R.drawable.type_58_index06);
			Icons_4gWatch.put("@other", R.drawable.type_58_index07);
		}
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_listview_layout, parent, false);
		return new SimpleViewHolder(v);
	}

	public void remove(int position) {
		// Out-of-range or empty cases return without notifying, so a stale position from an old
		// click is ignored.
		if (mData == null || mData.size() <= 0 || mData.size() <= position)return;
		mData.remove(position);
		notifyItemRemoved(position);
		// Click listeners capture their position at bind time. Rebinding every row from the
		// removed index onward gives the rows below it their new, shifted positions.
		notifyItemRangeChanged(position, mData.size());
		// Closes any swiped-open row so no row is left showing a delete button over an item that
		// has moved.
		mItemManger.closeAllItems();
	}

	@Override
	public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
		Log.e("Activity", "onBindViewHolder");
		if (mData == null || mData.size() <= 0) return;
		final ContactsEntity info = mData.get(position);
		viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

		viewHolder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				Toast.makeText(mContext, "DoubleClick", Toast.LENGTH_SHORT).show();
			}
		});

		// 删除点击监听
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.itemClick(new TypeBean(10, position));
			}
		});


		viewHolder.parent1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.itemClick(new TypeBean(20, position));
			}
		});

		viewHolder.parent2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.itemClick(new TypeBean(10, position));
			}
		});

		if (Is4GWatch) {
			String title = info.getContactName();
			// Example: "Dad@father" gives idx 3, so the title is "Dad" and the key is "@father",
			// which maps to type_58_index02's neighbour type_58_index01. A name without '@' keeps
			// its full text, gets a null key and shows gray_head. So does an unknown suffix such
			// as "@friend".
			int idx = title.lastIndexOf('@');
			title = idx == -1 ? title : title.substring(0, idx);
			viewHolder.title.setText(title);
			String key = idx == -1 ? null : info.getContactName().substring(idx);
			Integer id = key == null ? null : Icons_4gWatch.get(key);
			viewHolder.id_civHead.setImageResource(id != null ? id : R.drawable.gray_head);
		} else {
			viewHolder.title.setText(info.getContactName());
			try {
				Utils.generateImage(info.getIconStr(), path + position + headPic);
				file = new File(path + position + headPic);// 头象文件
				photo = null;
				if (file.exists() && file.length() > 0) {
					// Files over 30,000 bytes go through CameraUtils.copressImage; smaller ones
					// are decoded directly at full size.
					if (file.length() > 30 * 1000) {// 压缩
						photo = CameraUtils.copressImage(file.getAbsolutePath());
					} else {
						photo = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					viewHolder.id_civHead.setImageBitmap(photo);
				} else {
					viewHolder.id_civHead.setImageResource(R.drawable.gray_head);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		viewHolder.message.setText(info.getContactNumber());
		// Registers this row with the swipe manager so its open or closed state follows the
		// position when views are recycled.
		mItemManger.bind(viewHolder.itemView, position);
	}

	public void setData(List<ContactsEntity> data) {
		Log.e("Activity", "setData size=" + data.size());
		// The new list is adopted only when a list is already set; with a null mData the call
		// changes nothing.
		if (mData != null) {
			mData = data;
			Log.e("Activity", "setData1 size=" + mData.size());
			for (int i = 0; i < mData.size(); i++) {
				notifyItemInserted(i);
			}
			notifyItemRangeInserted(0, mData.size());
			notifyDatasetChanged();
		}
	}

	public void clear() {
		Log.e("Activity", "clear mData.size()=" + mData.size());
		if (mData != null && mData.size() > 0) {
			mData.clear();
			notifyDatasetChanged();
			// Closes rows left open, since their positions no longer exist after the clear.
			mItemManger.closeAllItems();
		}
		Log.e("Activity", "clear1 mData.size()=" + mData.size());
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The swipe library looks up each row's SwipeLayout by this id, which must match the one
		// found in SimpleViewHolder.
		return R.id.swipe;
	}

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
		SwipeLayout swipeLayout;
		TextView title;
		TextView message;
		RelativeLayout delete;
		LinearLayout parent1;
		LinearLayout parent2;
		RoundedImageView id_civHead;

		public SimpleViewHolder(View itemView) {
			super(itemView);
			swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
			//监听边框展开或缩回
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {
					YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
				}
			});
			title = (TextView) itemView.findViewById(R.id.id_rvContactName);
			message = (TextView) itemView.findViewById(R.id.id_tvContactNumber);
			delete = (RelativeLayout) itemView.findViewById(R.id.delete);
			parent1 = (LinearLayout) itemView.findViewById(R.id.item_parent);
			parent2 = (LinearLayout) itemView.findViewById(R.id.item_parent1);
			id_civHead = (RoundedImageView) itemView.findViewById(R.id.id_civHead);
		}
	}
 }
