/*
 * Adapter that shows XzCustom entries as list rows, each with a portrait, a name with the user's
 * name in brackets, the creation time, a description and the distance from the device. getView
 * reuses rows through ViewHolder tags, clears the texts and then fills them in. The device
 * position comes from MyApplication, reached by casting the context to Activity, and
 * MapUtils.getDistance gives the distance. Distances above 1000 are shown in kilometres and the
 * rest in metres, both with two decimals. If the context is not such an Activity, the cast throws
 * inside the try and the distance text stays blank.
 */
package com.lanvevex.xiangzhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.XzCustom;
import com.lanvevex.xiangzhao.util.MapUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<XzCustom> customList = null;
	private Context context;

	private double currentLat = 0;
	private double currentLon = 0;
	
	/**
	 * Formats creation times to minute precision, in the pattern year-month-day hour:minute.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public CustomListAdapter(Context context, List<XzCustom> parList) {
		customList = parList;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	
	public double getCurrentLat() {
		return currentLat;
	}


	public void setCurrentLat(double currentLat) {
		this.currentLat = currentLat;
	}


	public double getCurrentLon() {
		return currentLon;
	}


	public void setCurrentLon(double currentLon) {
		this.currentLon = currentLon;
	}
	
	
	/**
	 * Gives at least one integer digit and exactly two decimals; for example 3.14159 becomes
	 * "3.14" and 0.5 becomes "0.50".
	 */
	final DecimalFormat doubleDf = new DecimalFormat("######0.00");//用来将double类型距离格式化 

	@Override
	public int getCount() {
		return customList.size();
	}

	@Override
	public Object getItem(int position) {
		return customList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is inflated only when there is no view to recycle; its holder is kept in the
		// tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list_custom,
					null);
			viewHolder = new ViewHolder();

			viewHolder.customServiceImage = (ImageView) convertView
					.findViewById(R.id.custom_service_image);
			viewHolder.customPubName = (TextView) convertView
					.findViewById(R.id.custom_pub_name);
			viewHolder.customPubTime = (TextView) convertView
					.findViewById(R.id.custom_pub_time);
			viewHolder.customPubDistance = (TextView) convertView
					.findViewById(R.id.custom_pub_distance);
			viewHolder.customPubContent = (TextView) convertView
					.findViewById(R.id.custom_pub_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any exception stops the binding at that point and returns the row as it is from there
		// on. The texts are cleared first, so a recycled view shows no field of an earlier entry.
		XzCustom custom = null;
		try {
			custom = customList.get(position);

			// 清除
			viewHolder.customServiceImage.setBackground(null);
			viewHolder.customPubName.setText("");
			viewHolder.customPubTime.setText("");
			viewHolder.customPubContent.setText("");
			viewHolder.customPubDistance.setText("");

			 String imgUrl = "";
			 // A portrait URL is built, as server base + "FILE" + portrait path, only when the
			 // entry has a user whose path is not blank.
			 if (custom.getCustomUser() != null
						&& custom.getCustomUser().getPortraitUri() != null
						&& custom.getCustomUser().getPortraitUri()
								.trim().length() > 0) {
					imgUrl = Constants.SERVER + "FILE"
							+ custom.getCustomUser().getPortraitUri();
				}
			 
			 ImageLoader.getInstance().displayImage(imgUrl,
					 viewHolder.customServiceImage, Constants.imegeHeaderOptions);

			//  设置数据 
			String strTime = formatter.format(new Date(custom.getCreatetime()));
			// For an entry named "Shop" with no user, this shows "Shop()"; with a user, the user
			// name goes inside the brackets.
			viewHolder.customPubName.setText(custom.getCustomname()
					.toString()
					+ "("
					+ (custom.getCustomUser() != null ? custom
							.getCustomUser().getUserName() : "")
					+ ")");
			viewHolder.customPubTime.setText(strTime);
			viewHolder.customPubContent.setText(custom.getCustomdesc());
			
			double lat = ((MyApplication) ((Activity)context).getApplication()).getLat();
			double lon = ((MyApplication) ((Activity)context).getApplication()).getLon();
			
			// A coordinate of exactly 0 on either axis is treated as no device position, and the
			// placeholder distance text is shown instead.
			if (lat == 0 || lon == 0 || custom.getLat() == null
					|| custom.getLon() == null) {
				viewHolder.customPubDistance.setText("距您 N 米");
			} else {
				double distance = MapUtils.getDistance(lat,
						lon, custom.getLat(),custom.getLon());

				// 这里控制距离显示的格式
				if (distance > 1000) {
					viewHolder.customPubDistance.setText("距您 "
							+ doubleDf.format(distance / 1000)+"千米");
				} else {
					viewHolder.customPubDistance
							.setText("距您 " + 
									 doubleDf.format(distance)+"米");
				}
			}
			
		} catch (Exception ex) {
		}
		return convertView;
	}

	/**
	 * Row views cached in the row's tag so that recycled rows can be refilled without looking the
	 * views up again.
	 */
	protected class ViewHolder {
		private ImageView customServiceImage;
		private TextView customPubName;
		private TextView customPubTime;
		private TextView customPubDistance;
		private TextView customPubContent;
		private TextView customPubPrice;
	}
}
