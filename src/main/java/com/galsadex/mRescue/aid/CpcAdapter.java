/*
 * Fills a list with one row per CpcEntity, showing its 1-based number with its name, address,
 * distance and level label, and gives each row three tap targets. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the view lookups run only when a row is first inflated.
 * The info area opens CpcDetailActivity for a result, with the entity as a Serializable extra. The
 * phone area asks for confirmation in a TextDialog before dialing, and the route area passes the
 * entity's coordinates to MapImple. The context must be an Activity, because the detail launch
 * casts it.
 */
package com.galsadex.mRescue.aid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.R;
import com.galsadex.mRescue.map.MapImple;
import com.galsadex.mRescue.widgets.HintToast;
import com.galsadex.mRescue.widgets.TextDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.Serializable;
import java.util.List;

public class CpcAdapter extends BaseAdapter {

	/**
	 * Caches the child views of one row so that getView can refill a recycled row without
	 * searching its layout again.
	 */
	private static class ViewHolder {
		TextView hospitalName;
		TextView hospitalAddress;
		TextView hospitalDistance;
		TextView hospitalLevel;
		private View cpcInfoLayout;
		private View openTelephoneLayout;
		private View openRouteLayout;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CpcEntity> mList;
	/**
	 * Holds the latest phone confirmation dialog. Each phone tap replaces it, and both button
	 * listeners dismiss whichever dialog is current in this field.
	 */
	private TextDialog mDialog;
	/**
	 * Request code sent when CpcDetailActivity is started, so that its result can be told apart
	 * from other requests.
	 */
	private final int ACTION_REQUEST_CODE = 272;
	private DisplayImageOptions options;

	public CpcAdapter(Context context, List<CpcEntity> mList) {
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picreviewre_fresh_bg) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.picreviewre_fresh_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.picreviewre_fresh_bg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()) // 直接显示图片
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entity only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// holder is built and tagged. Otherwise the holder comes back from the tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_listview_cpc_aid, null);
			mHolder = new ViewHolder();
			mHolder.cpcInfoLayout = convertView.findViewById(R.id.layout_cpc_info);
			mHolder.openRouteLayout = convertView.findViewById(R.id.layout_open_route);
			mHolder.openTelephoneLayout = convertView.findViewById(R.id.layout_open_telephone);
			mHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
			mHolder.hospitalAddress = (TextView) convertView.findViewById(R.id.hospital_address);
			mHolder.hospitalDistance = (TextView) convertView.findViewById(R.id.hospital_distance);
			mHolder.hospitalLevel = (TextView) convertView.findViewById(R.id.aid_level);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Numbering is 1-based: position 0 with name "A" shows as "1.A".
		mHolder.hospitalName.setText((position + 1) + "." + mList.get(position).getName());
		mHolder.hospitalAddress.setText(mList.get(position).getAddress());
		mHolder.hospitalDistance.setText(mList.get(position).getDistance());
		// hospitalLevelMethod returns null for any level outside 1 to 3, and a TextView shows null
		// text as empty.
		mHolder.hospitalLevel.setText(hospitalLevelMethod(mList.get(position).getLevel()));
		// 跳转到急救中心详情界面
		mHolder.cpcInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured as a final variable, so the listener reads the entity at
				// the index this row was last bound to. Rebinding a recycled row installs a new
				// listener.
				Intent intent = new Intent(mContext, CpcDetailActivity.class);
				// The cast requires CpcEntity to be Serializable. CpcDetailActivity reads it back
				// under the same "cpcDetail" key.
				intent.putExtra("cpcDetail", (Serializable) mList.get(position));
				((Activity) mContext).startActivityForResult(intent, ACTION_REQUEST_CODE);
				((Activity) mContext).overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
			}
		});

		// 拨打电话
		mHolder.openTelephoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, and its buttons are wired only after show().
				mDialog = new TextDialog(mContext, mContext.getResources().getString(R.string.phone_dialog_title),
						mContext.getResources().getString(R.string.phone_dialog_message));
				mDialog.show();
				mDialog.positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any exception while reading the number or starting the call, such as a
						// missing call permission, is caught and reported with a hint. The finally
						// block dismisses the dialog on every path.
						try {
							String phoneNum = mList.get(position).getPhone();
							// A null or empty number shows a hint instead of dialing. ACTION_CALL
							// places the call directly, without the system dialer's own
							// confirmation, so the TextDialog is the only prompt.
							if (phoneNum != null && !phoneNum.equals("")) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));// 直接拨打某电话号码
								mContext.startActivity(intent);
							} else {
								HintToast.makeText(mContext, "该胸痛中心暂无电话", false).show();
							}
							mDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							HintToast.makeText(mContext, "无法拨打电话", false).show();
						} finally {
							mDialog.dismiss();
						}
					}
				});
				mDialog.negative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});

		// 导航路线
		mHolder.openRouteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapImple mImple = new MapImple();
				// Only the row's latitude and longitude are handed over; the map launch itself
				// happens inside MapImple.
				mImple.startMap(mContext, mList.get(position).getLat(), mList.get(position).getLng());
			}
		});

		return convertView;
	}

	/**
	 * Maps level 1, 2 or 3 to its label and any other value to null. For example, 2 gives "2级医院"
	 * and 0 gives null.
	 */
	private String hospitalLevelMethod(int level) {
		if (1 == level) {
			return "1级医院";
		} else if (2 == level) {
			return "2级医院";
		} else if (3 == level) {
			return "3级医院";
		} else {
			return null;
		}
	}
}
