/*
 * Renders visit records as list rows, each showing a park name, a plate or car-unit text, a time
 * and a state label with a matching icon and colour. It reads straight from the list handed to the
 * constructor, so the owner changes that list and calls notifyDataSetChanged to refresh the rows.
 * Rows are recycled through a ViewHolder stored under one view tag. The record itself is stored
 * under a second tag, so click handlers can get it back from the row view.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.VisitCar;

import java.util.ArrayList;
import java.util.List;

public class VisitorHistoryItemAdapter extends BaseAdapter {
	private Context context;
	private List<VisitCar> data = new ArrayList<VisitCar>();
	
	public VisitorHistoryItemAdapter(Context context, List<VisitCar> data){
		this.context = context;
		// Keeps the caller's list reference rather than a copy, so changes the caller makes to its
		// list show up after notifyDataSetChanged.
		this.data = data;
	}
	
	/**
	 * A null list and an empty list are treated alike: the count is 0 and getItem returns null.
	 */
	private boolean isDataEmpty(){
		return data == null || data.isEmpty();
	}
	
	@Override
	public int getCount() {
		return isDataEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return isDataEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id points to a different record once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isDataEmpty()){
			return null;
		}
		
		ViewHolder viewHolder;
		// Fetched before the view is built. For a null entry the row is still returned, its
		// children keep their previous content, and its record tag is set to null.
		VisitCar visitorCar = data.get(position);
		// A null convertView means no recycled row is available. In that case the layout is
		// inflated without a parent, the five children are looked up once, and they are kept in a
		// ViewHolder under the firstparm tag. Otherwise the holder is read back from that same
		// tag.
		if(convertView == null){
			convertView  = (View)LayoutInflater.from(context).inflate(R.layout.visitor_history_item, null); 
			viewHolder = new ViewHolder();
			convertView.setTag(R.string.firstparm, viewHolder); 
			viewHolder.ivVisitor = (ImageView) convertView.findViewById(R.id.iv_visitor);
			viewHolder.tvParkName = (TextView) convertView.findViewById(R.id.tv_park_name);
			viewHolder.tvVisitor = (TextView) convertView.findViewById(R.id.tv_visitor);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
		} else {  
			viewHolder = (ViewHolder) convertView.getTag(R.string.firstparm);  
		}
		
		if(visitorCar != null){
			// Type 0 shows the plate with car icons, and type 1 shows the car unit with people
			// icons. In both types, states 1, 3 and 5 use the grey icon and grey text, while
			// states 2 and 4 use the other icon with theme-colour text. Any other type or state
			// leaves the text, icon and label of a recycled row in place.
			if (visitorCar.getVisitorType() == 0) {
				viewHolder.tvVisitor.setText(visitorCar.getPlate());
				if (visitorCar.getVisitState() == 1) {
					viewHolder.ivVisitor.setImageResource(R.drawable.car_g);
					viewHolder.tvState.setText("已离开");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				} else if (visitorCar.getVisitState() == 3) {
					viewHolder.ivVisitor.setImageResource(R.drawable.car_g);
					viewHolder.tvState.setText("已过期");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				} else if (visitorCar.getVisitState() == 2) {
					viewHolder.ivVisitor.setImageResource(R.drawable.car_b);
					viewHolder.tvState.setText("未离开");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.theme_color));
				} else if (visitorCar.getVisitState() == 4) {
					viewHolder.ivVisitor.setImageResource(R.drawable.car_b);
					viewHolder.tvState.setText("未到期");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.theme_color));
				} else if (visitorCar.getVisitState() == 5) {
					viewHolder.ivVisitor.setImageResource(R.drawable.car_g);
					viewHolder.tvState.setText("已取消");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				}
			} else if (visitorCar.getVisitorType() == 1) {
				viewHolder.tvVisitor.setText(visitorCar.getCarUnit());
				if (visitorCar.getVisitState() == 1) {
					viewHolder.ivVisitor.setImageResource(R.drawable.people_g);
					viewHolder.tvState.setText("已离开");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				} else if (visitorCar.getVisitState() == 3) {
					viewHolder.ivVisitor.setImageResource(R.drawable.people_g);
					viewHolder.tvState.setText("已过期");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				} else if (visitorCar.getVisitState() == 2) {
					viewHolder.ivVisitor.setImageResource(R.drawable.people_b);
					viewHolder.tvState.setText("未离开");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.theme_color));
				} else if (visitorCar.getVisitState() == 4) {
					viewHolder.ivVisitor.setImageResource(R.drawable.people_b);
					viewHolder.tvState.setText("未到期");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.theme_color));
				} else if (visitorCar.getVisitState() == 5) {
					viewHolder.ivVisitor.setImageResource(R.drawable.people_g);
					viewHolder.tvState.setText("已取消");
					viewHolder.tvState.setTextColor(context.getResources()
							.getColor(R.color.txt_grey6));
				} 
			}
			
			viewHolder.tvParkName.setText(visitorCar.getParkName());
			// Time type 0 shows the visit time unchanged. Type 1 keeps the first 13 characters of
			// the start time and appends ":00", so a value shaped like yyyy-MM-dd HH:mm:ss loses
			// its minutes and seconds. A start time shorter than 13 characters throws
			// StringIndexOutOfBoundsException. Other types leave the recycled time text.
			if (visitorCar.getVisitTimeType() == 0) {
				viewHolder.tvTime.setText(visitorCar.getVisitTime());
			} else if (visitorCar.getVisitTimeType() == 1) {
				viewHolder.tvTime.setText(visitorCar.getVisitstarttime().substring(0, 13) + ":00");
			}
		}
		
		// Set on every call, recycled views included, so the activity's item click handler
		// receives this position's record, or null.
		convertView.setTag(R.string.secondparm,visitorCar);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		ImageView ivVisitor;
		TextView tvParkName;
		TextView tvVisitor;
		TextView tvTime;
		TextView tvState;
	}
}
