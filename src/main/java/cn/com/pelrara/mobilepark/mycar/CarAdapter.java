/*
 * Binds a list of AppCar records to rows of a car list, showing each car's plate, an owner or
 * shared-car icon, an optional park name and a delete button. Row views are recycled through a
 * ViewHolder stored under the R.string.firstparm tag. Each bound car is attached as a tag to the
 * row and its child views so click handlers can find it. Clicks and long presses are not handled
 * here: four shared listener objects forward them, each with a fixed code, to the
 * OnUserClickListener or OnUserLongClickListener set by the caller, and do nothing while none is
 * set.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.park.OnUserLongClickListener;
import cn.com.pelrara.util.BitUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class CarAdapter extends BaseAdapter{

	private Context context;
	private List<AppCar> data;
	private OnUserClickListener onUserListener;
	private OnUserLongClickListener onUserLongListener;
	/**
	 * Shared by every row; code 1 tells the caller the lock-state area was clicked, and that view
	 * carries its AppCar as its plain tag.
	 */
	private OnClickListener lockClickListener =new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(onUserListener !=null)
			{
			onUserListener.onUserClick(v,1);
			}
			
		}
	};

	/**
	 * Code 3 marks a delete click; the clicked image holds its car under the R.string.secondparm
	 * tag, not as its plain tag.
	 */
	private OnClickListener deleteClickListener =new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(onUserListener !=null)
			{
			onUserListener.onUserClick(v,3);
			}
			
		}
	};

	/**
	 * A long press on a whole row forwards code 0; returning true consumes the event even with no
	 * listener set, so no normal click follows it.
	 */
	private OnLongClickListener unboundClickListener =new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v) {
			if(onUserLongListener !=null)
			{
			onUserLongListener.onUserLongClick(v, 0);
			}
			return true;
		}
		
	};
	
	/**
	 * Code 2 marks a tap on the row itself, whose car is stored under the R.string.secondparm tag.
	 */
	private OnClickListener carClickListener =new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(onUserListener !=null)
			{
			onUserListener.onUserClick(v,2);
			}
			
		}
	};
	
	/**
	 * The list reference is kept as given, so later changes to it show after notifyDataSetChanged;
	 * a null list is allowed and reads as empty.
	 */
	public CarAdapter(Context context, List<AppCar> data) {
		this.context =context;
		this.data =data;
	}
	
	public void setOnUserClickListener(OnUserClickListener onUserListener)
	{
		this.onUserListener =onUserListener;
	}
	public void setOnUserLongClickListener(OnUserLongClickListener onUserLongListener)
	{
		this.onUserLongListener =onUserLongListener;
	}
	
	/**
	 * Null and empty lists are treated alike, so getCount returns 0 and the list asks getView for
	 * no rows in that case.
	 */
	private boolean isDataEmpty()
	{
		return data ==null ||data.isEmpty();
	}
	
	@Override
	public int getCount() {
		return isDataEmpty()?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return isDataEmpty()?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and change when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isDataEmpty()){
			return null;
		}
		ViewHolder holder =null;
		AppCar car =data.get(position);
		// A recycled row already holds its ViewHolder, so the findViewById lookups run only once
		// per inflated row.
		if(convertView==null){
			convertView =LayoutInflater.from(context).inflate(R.layout.my_car_item, null);
			holder =new ViewHolder();
			convertView.setTag(R.string.firstparm, holder);// 缓存
			holder.llCarInfo =(LinearLayout)convertView.findViewById(R.id.ll_car_info);
			holder.llPlateState =(LinearLayout)convertView.findViewById(R.id.ll_plate_state);
			holder.plateTxt =(TextView)convertView.findViewById(R.id.plateno_txt);
			holder.plateImg =(ImageView)convertView.findViewById(R.id.my_plate_item_image);
			holder.plateStatImg =(ImageView)convertView.findViewById(R.id.iv_plate_state);
			holder.tvPlateState =(TextView)convertView.findViewById(R.id.tv_plate_state);
			
			holder.tvParkName=(TextView)convertView.findViewById(R.id.tv_park_name);
			holder.ivDelete =(ImageView)convertView.findViewById(R.id.iv_delete);
		}else{
			holder= (ViewHolder) convertView.getTag(R.string.firstparm);  
		}
		//初始化停车场名称
		if(car.getParkID()>0){//显示停车场名称
			holder.tvParkName.setVisibility(View.VISIBLE);
			
			//车辆状态第2位为1时显示实际停车场名称
			int  carState = BitUtils.getBitValue(car.getCarState(),2);
			if(carState== 1)
			{
				holder.tvParkName.setText(car.getParkName());
			}else
			{
				holder.tvParkName.setText(String.format("%s车场", "常州停车"));
			}	
		}else
		{
			// The text is cleared as well as hidden because a recycled row may still show a
			// previous car's park name.
			holder.tvParkName.setText("");
			holder.tvParkName.setVisibility(View.GONE);
		}
		
		
		holder.plateTxt.setText(car.getPlateNo());
		// These plain tags let the caller's click handler recover the car from whichever child
		// view was clicked.
		holder.plateImg.setTag(car);
		holder.plateStatImg.setTag(car);
		holder.llPlateState.setTag(car);
		holder.llCarInfo.setTag(car);
		// User type 1 shows the main-car icon; any other value shows the shared-car icon.
		if(car.getUserType() ==1){
			holder.plateImg.setImageResource(R.drawable.car_main);
		}else{
			holder.plateImg.setImageResource(R.drawable.icon_share_car);
		}
		// The lock area applies only to a car with ParkID above 0 that is not in a roadside park;
		// IsLock 0 to 3 picks icon and hint, and any other value leaves the recycled row's
		// previous icon and text in place.
		if(car.getParkID()>0&& car.getInRoadSidePark()==0)
		{
			holder.llPlateState.setVisibility(View.VISIBLE);
			if(car.getIsLock() ==1){
				holder.plateStatImg.setImageResource(R.drawable.icon_lock);
				holder.tvPlateState.setText("点击解锁");
			}
			else if(car.getIsLock() ==0){
				holder.plateStatImg.setImageResource(R.drawable.icon_lock_u);
				holder.tvPlateState.setText("点击锁车");
			}
			else if(car.getIsLock() ==2){
				holder.plateStatImg.setImageResource(R.drawable.icon_lock);
				holder.tvPlateState.setText("正在解锁");
			}
			else if(car.getIsLock() ==3){
				holder.plateStatImg.setImageResource(R.drawable.icon_lock_u);
				holder.tvPlateState.setText("正在锁车");
			}			
		}else
		{
			holder.llPlateState.setVisibility(View.INVISIBLE);
		}
		
		holder.llPlateState.setOnClickListener(lockClickListener);
		
		holder.ivDelete.setTag(R.string.secondparm, car);
		holder.ivDelete.setOnClickListener(deleteClickListener);
		
		holder.ivDelete.setVisibility(View.VISIBLE);
		//锁车状态区域始终隐藏
		holder.llPlateState.setVisibility(View.INVISIBLE);
		// Row click, long press and car tag are set on every bind, so a recycled row always
		// reports the car at its current position.
		convertView.setOnClickListener(carClickListener);
		convertView.setOnLongClickListener(unboundClickListener);
		convertView.setTag(R.string.secondparm, car);
		return convertView;
	}
	static class ViewHolder {
		LinearLayout llCarInfo;
		LinearLayout llPlateState;
		TextView plateTxt;
		ImageView plateImg;
		ImageView plateStatImg;
		ImageView ivDelete;
		TextView tvPlateState;
		TextView tvParkName;
		
	}

	
}
