/*
 * Builds the parking-space section of a home screen inside a LinearLayout. It fetches the user's
 * spaces, rental reservations and a nearby-spaces flag, then clears the container and appends one
 * card per item, each followed by a grey 10dp separator. initView must run first, because every
 * other method uses the stored container, activity and height. A successful response fills the
 * shared list, map and flags that the show methods read. A single click listener then opens other
 * screens or starts follow-up requests (renewal lookup, payment lookup, reservation cancel), and
 * busy flags block repeat taps while a request is pending.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.AppUserAuth;
import cn.com.pelrara.mobilepark.bo.AppUserParkingSpaceInfo;
import cn.com.pelrara.mobilepark.bo.FuncPopupBO;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceOrder;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationBO;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.ParkPlateListActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceRentActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceLongPayActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpacePayActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceRenewActivity;
import cn.com.pelrara.mobilepark.visitor.VisitorRigistActivity;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every rendering method casts the container to LinearLayout and appends to it, so the view passed
 * to initView must be a LinearLayout.
 */
public class HomeParkingSpacePresent implements BasePresent {
	/**
	 * Host callbacks used for toasts, the dimming cover, hiding the refresh indicator and clicks
	 * the listener does not handle itself.
	 */
	private BaseView baseView;
	/**
	 * Activity used both to inflate card layouts and to start every screen this section opens.
	 */
	private Activity context;
	/**
	 * Container that all cards go into; the show methods only add views, so callers clear it with
	 * removeAllViews before a rebuild to avoid duplicate cards.
	 */
	private View view;
	/**
	 * Pixel height given to the full-size nearby and no-space cards; other cards use a fixed 100dp
	 * or wrap their content.
	 */
	private int height = 0;//布局的高度
	/**
	 * List inside the "more" popup, assigned once when the popup is first built and reused for
	 * every later show.
	 */
	private ListView lv_group = null;
	
	//用户拥有车位
	private List<AppUserParkingSpaceInfo> parkingSpaceInfos = new ArrayList<AppUserParkingSpaceInfo>();
	/**
	 * Reservation rows grouped by a server-provided string key; showParkSpaceReserved renders
	 * every row in every group.
	 */
	private Map<String, List<ParkingSpaceReservationBO>> spaceReservationMap = new HashMap<String, List<ParkingSpaceReservationBO>>();

	
	/**
	 * Identity data read by showUserAuthInfo, which looks up the auth types and the user-auth list
	 * with the same key; a key missing from userAuthMap gives a null tag on that card.
	 */
	Map<String,List<AppParkAuthType>> parkAuthTypeMap = new HashMap<String,List<AppParkAuthType>>();
	List<AppUserAuth> userAuths = new ArrayList<AppUserAuth>();
	Map<String,List<AppUserAuth>> userAuthMap = new HashMap<String,List<AppUserAuth>>();
	/**
	 * Created lazily on the first showMore call and then reused, so its size and adapter come from
	 * that first call.
	 */
	private PopupWindow popupWindowMore;
	/**
	 * Popup menu entries keyed by park ID, filled by initMore while owner cards render and read by
	 * showMore.
	 */
	private Map<Integer, ArrayList<FuncPopupBO>> popupMap = new HashMap<Integer, ArrayList<FuncPopupBO>>();
	/**
	 * IDs stored on each popup entry and matched in the popup item-click switch.
	 */
	public static final int POPU_FUNC_RENEW = 1;//续费
	public static final int POPU_FUNC_RENT = 2;//出租
	
	/**
	 * Busy flags: each is set just before a request and cleared in every callback (success, error
	 * and failed network check), so a second tap while it is true only shows a "please wait"
	 * message.
	 */
	private boolean bRentOperateClick=false,bOwnOperateClick=false,bAuthing=false;
	/**
	 * 1 when the last response carried a spaceCount key, otherwise 0; showNear uses it to choose
	 * between the nearby card and the no-space card.
	 */
	private int hasNear=0;
	/**
	 * Counts how many of the two data sections (owned spaces, reservations) came back non-empty,
	 * from 0 to 2; showNear shows the no-space card to a logged-in user only when it is 0.
	 */
	private int hasParkSpace=0;
	
	/**
	 * Keeps only the host callbacks; nothing can render until initView supplies the container.
	 */
	public HomeParkingSpacePresent(BaseView baseView){
		this.baseView = baseView;
	}
	
	/**
	 * Must be called before any show or request method, since they all dereference view and
	 * context.
	 */
	@Override
	public void initView(View view, Activity context, int height) {
		this.view = view;
		this.context = context;
		this.height = height;
	}
	
	/**************************************************** 请求数据展示数据 *************************************************************/
	public void showDefault(){
		((LinearLayout)view).removeAllViews();
		
		// Replaces all content with the no-space card at the full stored height; its click reaches
		// the rl_parkspace_no case, which opens either the my-spaces screen or login.
		View rl_parkspace_no = LayoutInflater.from(context).inflate(R.layout.home_parkspace_no, null);
		((LinearLayout)view).addView(rl_parkspace_no,new LayoutParams(LayoutParams.MATCH_PARENT, height));
		// Searches the whole container for the ID, which finds this card because the container was
		// just emptied.
		view.findViewById(R.id.rl_parkspace_no).setOnClickListener(onClickListener);
		
		// Grey 10dp separator; every card builder below appends the same strip after its card.
		View line = new View(context);
		line.setBackgroundColor(0xffe7e7e7);
		((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
	}
	
	/**
	 * Re-renders only the nearby or no-space part from a lighter result. hasParkSpace is not reset
	 * here, so a logged-in user who had spaces in the last full load and now gets no spaceCount
	 * key sees an empty section.
	 */
	public void doWithNear(ResultInfo ri) {

		((LinearLayout)view).removeAllViews();
		if(ri != null && ri.isSuccess() && ri.getData() != null){
			if(ri.getData().containsKey("spaceCount")){
				hasNear = 1;
			}else{
				hasNear = 0;
			}
		}else{
			hasNear = 0;
		}
		showNear();
	}
	
	/**************************************************** 网络请求 -  获取数据 *************************************************************/
	public void getParkingSpace(){
		// Both flags are zeroed before the request, so when it fails showNear sees no data and a
		// logged-in user gets the no-space card rather than flags left from an earlier load.
		hasNear = 0;hasParkSpace = 0;
		
		Map<String,String> parames = new HashMap<String, String>();
		// Every parameter is sent as a string; the coordinates come from the last location stored
		// in the user config.
		parames.put("userID", UserConfig.getUserID()+"");
		parames.put("coordX", UserConfig.getLongtitude()+"");
		parames.put("coordY", UserConfig.getLatitude()+"");
		
		// Exactly one of the three callbacks runs per call, and each one bumps the shared request
		// counter so the host can tell when all home requests have finished.
		NetUtil.request(context,NetUrl.getParkSpaceInfo(), 
				parames, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo ri) {
				// Old data is cleared only on success; an unsuccessful response leaves the
				// previous lists and the current cards untouched, and only the counter advances.
				if (ri != null && ri.isSuccess()) {
					if(parkingSpaceInfos != null && parkingSpaceInfos.size()>0){
						parkingSpaceInfos.clear();
					}
					if(spaceReservationMap != null && spaceReservationMap.size()>0){
						spaceReservationMap.clear();
					}
					if(ri.getData().containsKey("appParkSpaceInfo")){
						// Unchecked cast; it relies on the network layer having already turned
						// this key into a list of AppUserParkingSpaceInfo.
						List<AppUserParkingSpaceInfo> parkSpaceInfos = (List<AppUserParkingSpaceInfo>) ri.getData().get("appParkSpaceInfo");
						if(parkSpaceInfos != null && parkSpaceInfos.size() > 0){
							// Example: owned spaces present and a non-empty reservation map both
							// present gives hasParkSpace 2; only one of them gives 1.
							hasParkSpace++;
							parkingSpaceInfos.addAll(parkSpaceInfos);
						}
					}
					if(ri.getData().containsKey("parkReservationMap")){
						// Entries are copied into the field map, so later renders keep working on
						// this snapshot until the next successful load.
						Map<String, List<ParkingSpaceReservationBO>> spaceReservationMap1 = (Map<String, List<ParkingSpaceReservationBO>>) ri.getData().get("parkReservationMap");
						if(spaceReservationMap1 != null && spaceReservationMap1.size() > 0){
							hasParkSpace++;
							spaceReservationMap.putAll(spaceReservationMap1);
						}
					}
					//是否显示附近车位
					if(ri.getData().containsKey("spaceCount")){
						hasNear = 1;
					}else{
						hasNear = 0;
					}
					//刷新本组数据
					((LinearLayout)view).removeAllViews();
					//访客登记
					if(ri.getData().containsKey("localShowVistorRegistration") && (int)ri.getData().get("localShowVistorRegistration") == 1){
						// Shown only when the flag key exists and its value unboxes to 1; the
						// visitor card is always placed first when present.
						showVistorRegistration();
					}
					//业主权限
					showParkSpaceInfo();
					//停车记录
					showParkSpaceReserved();
					//附近车位
					showNear();
				}
				// Static counter shared with HomeFragment; the refresh indicator is hidden only
				// for a logged-in user and only when this completion brings the counter to exactly
				// 6.
				HomeFragment.requestNum++;
				Log.e("1111","11110 space num:"+HomeFragment.requestNum);
				if(UserConfig.isLogin() && HomeFragment.requestNum ==6){
					  baseView.hideRefresh();
				  }
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String result) {
				((LinearLayout)view).removeAllViews();
				// On error the container is emptied and, with both flags zeroed earlier, showNear
				// adds the no-space card for any user.
				baseView.showMessage("连接超时，请稍后重试");
				showNear();
				HomeFragment.requestNum ++;
				Log.e("1111","11111 space num:"+HomeFragment.requestNum);
				if(UserConfig.isLogin() && HomeFragment.requestNum ==6){
					  baseView.hideRefresh();
				  }
			}
		},new OnNetCheckListener() {
			public void netCheckER() {
				((LinearLayout)view).removeAllViews();
				// Failed network check: same rebuild as the error path but without a toast.
				showNear();
				HomeFragment.requestNum ++;
				Log.e("1111","11112 space num:"+HomeFragment.requestNum);
				if(UserConfig.isLogin() && HomeFragment.requestNum ==6){
					 baseView.hideRefresh();
				}
			};
        });
	}
	
	/**************************************************** 显示访客登记 *************************************************************/
	private void showVistorRegistration(){
		// Fixed 100dp card that opens visitor registration; the click is routed by the inflated
		// root view's ID in onClickListener.
		View rl_vistor_registation = LayoutInflater.from(context).inflate(R.layout.home_visitor_registation, null);
		rl_vistor_registation.setBackgroundColor(0xFFFFFFFF);
		rl_vistor_registation.setOnClickListener(onClickListener);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(100));
		((LinearLayout)view).addView(rl_vistor_registation,lp);
		
		View line = new View(context);
		line.setBackgroundColor(0xffe7e7e7);
		((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
	}

	
	/**************************************************** 显示用户权限信息 *************************************************************/
	public void showUserAuthInfo() {
		//小区身份
		if(parkAuthTypeMap != null && parkAuthTypeMap.size()>0){
			
			// One card per key. The text takes the park name from the first auth type in that
			// key's list, so each list must hold at least one entry.
			Set<String> keys = parkAuthTypeMap.keySet();
			for (String key : keys) {
				//权限
				HandleItemAuthView holder = null;
				View rl_parkspace_auth = LayoutInflater.from(context).inflate(R.layout.home_parkspace_auth, null);
				rl_parkspace_auth.setBackgroundColor(0xFFFFFFFF);
				// The row keeps its view holder in tag_second, while the clickable child carries
				// the auth type list in tag_first and the user-auth list in tag_third.
				if(rl_parkspace_auth.getTag(R.id.tag_second) != null){
					holder = (HandleItemAuthView) rl_parkspace_auth.getTag(R.id.tag_second);
				}else{
					holder = new HandleItemAuthView();
					holder.rl_parkspace_auth = (RelativeLayout) rl_parkspace_auth.findViewById(R.id.rl_parkspace_auth);
					holder.tv_auth = (TextView) rl_parkspace_auth.findViewById(R.id.tv_auth);
					holder.tv_auth_operate = (TextView) rl_parkspace_auth.findViewById(R.id.tv_auth_operate);
					
					rl_parkspace_auth.setTag(R.id.tag_second, holder);
				}
				holder.tv_auth.setText("您是"+parkAuthTypeMap.get(key).get(0).getParkName()+"的固定用户");
				holder.rl_parkspace_auth.setTag(R.id.tag_first,parkAuthTypeMap.get(key));
				holder.rl_parkspace_auth.setTag(R.id.tag_third,userAuthMap.get(key));
				// No switch case in onClickListener matches this ID, so the click goes through the
				// default branch to baseView.onBaseClick.
				holder.rl_parkspace_auth.setOnClickListener(onClickListener);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(100));
				((LinearLayout)view).addView(rl_parkspace_auth,lp);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}
		}
	}

	/**************************************************** 显示车位信息  -  区分业主 和非业主 *************************************************************/
	public void showParkSpaceInfo(){
		// Builds one card per park in the user's space list, in list order.
		if(parkingSpaceInfos != null && parkingSpaceInfos.size() >0){
			for (int i = 0 ; i < parkingSpaceInfos.size(); i++) {
				AppUserParkingSpaceInfo appUserParkSpaceInfo = parkingSpaceInfos.get(i);
				List<AppParkingSpace> pspace = null;
				if(appUserParkSpaceInfo != null){
					pspace = appUserParkSpaceInfo.getParkingSpaceData();
				}
				
				HandleItemOwnView holder = null;
				// The whole card shares the listener; its tag_first is set at the end to the park
				// info object.
				View rl_parkspace_own = LayoutInflater.from(context).inflate(R.layout.home_parkspace_own, null);
				rl_parkspace_own.setBackgroundColor(0xFFFFFFFF);
				rl_parkspace_own.setOnClickListener(onClickListener);
				if(rl_parkspace_own.getTag(R.id.tag_second) != null){
					holder = (HandleItemOwnView) rl_parkspace_own.getTag(R.id.tag_second);
				}else{
					holder = new HandleItemOwnView();
					holder.tv_park_name = (TextView) rl_parkspace_own.findViewById(R.id.tv_park_name);
					holder.tv_park_area = (TextView) rl_parkspace_own.findViewById(R.id.tv_park_area);
					holder.tv_parkspace_type = (TextView) rl_parkspace_own.findViewById(R.id.tv_parkspace_type);
					holder.tv_visit_state = (TextView) rl_parkspace_own.findViewById(R.id.tv_visit_state);
					holder.tv_own_state = (TextView) rl_parkspace_own.findViewById(R.id.tv_own_state);
					holder.tv_own_endtime = (TextView) rl_parkspace_own.findViewById(R.id.tv_own_endtime);
					holder.tv_p_infor3 = (TextView) rl_parkspace_own.findViewById(R.id.tv_p_infor3);
					holder.tv_renew = (TextView) rl_parkspace_own.findViewById(R.id.tv_renew);
					holder.tv_change_car = (TextView) rl_parkspace_own.findViewById(R.id.tv_change_car);
					holder.tv_hire = (TextView) rl_parkspace_own.findViewById(R.id.tv_hire);
                    holder.tv_visit = (TextView) rl_parkspace_own.findViewById(R.id.tv_visit);
                    holder.tv_more = (TextView) rl_parkspace_own.findViewById(R.id.tv_more);
                    
					holder.v_parkspace_operate = rl_parkspace_own.findViewById(R.id.v_parkspace_operate);
					holder.ll_parkspace_operate = (LinearLayout) rl_parkspace_own.findViewById(R.id.ll_parkspace_operate);
					
					rl_parkspace_own.setTag(R.id.tag_second, holder);
				}
				
				holder.tv_park_name.setText(appUserParkSpaceInfo.getParkName());
				// Counts the visit and change-plate buttons switched on by the park's support
				// flags. Exactly 2 makes a single-space owner card use the "more" popup for renew
				// and rent.
				int btnCount=0;
				//访客登记
				if(appUserParkSpaceInfo.getSupportVistorRegistration() == 1){
					holder.tv_visit.setVisibility(View.VISIBLE);
					holder.tv_visit.setOnClickListener(onClickListener);
					holder.tv_visit.setTag(appUserParkSpaceInfo);
					btnCount++;
				}
				//更换车牌
				if(appUserParkSpaceInfo.getSupportChangePlate() == 1){
					holder.tv_change_car.setVisibility(View.VISIBLE);
					holder.tv_change_car.setOnClickListener(onClickListener);
					btnCount++;
				}
				// The area line is always shown; it stays as laid out in XML when the park has no
				// spaces, because the text below is only set when pspace is non-empty.
				holder.tv_park_area.setVisibility(View.VISIBLE);
				
				
				if(pspace != null && pspace.size()> 0){
					//显示有效期(取第一个)
					Date validDataDate = null;
					// Takes the validity end of the first space that has one; later spaces do not
					// affect the shown date.
					for(AppParkingSpace space:pspace){
						if(space.getValidEndTime() != null && !space.getValidEndTime().equals("")){
							validDataDate = space.getValidEndTime();
							break;
						}
					}
					if(validDataDate != null && !validDataDate.equals("")){
						// Formats the end date with the app's year-month-day format constant.
						holder.tv_own_endtime.setText("有效期至" + StringUtil.formatDate(validDataDate, Format.DATA_FORMAT_YMD_EN.toString()));
						holder.tv_own_endtime.setVisibility(View.VISIBLE);
					}else{
						holder.tv_own_endtime.setVisibility(View.GONE);
					}
					
					
					// num counts every space in the park, including any whose use type is neither
					// 1 nor 2.
					int num=pspace.size();
					AppParkingSpace firstParkingSpace = pspace.get(0);
					
					//根据类型区分固定和不固定
					List<AppParkingSpace> spaceType1 = new ArrayList<AppParkingSpace>();
					// Use type 1 is a fixed space with its own code and 2 is non-fixed; other
					// types land in neither list.
					List<AppParkingSpace> spaceType2 = new ArrayList<AppParkingSpace>();
					if(pspace != null && pspace.size() > 0){
						for (int t = 0; t < pspace.size(); t++) {
							if(pspace.get(t).getUseType() == 1){
								spaceType1.add(pspace.get(t));
							}else if(pspace.get(t).getUseType() == 2){
								spaceType2.add(pspace.get(t));
							}
						}
					}
					
					// Builds the area text. Example: num 2 with one fixed "A01" and one non-fixed
					// in region "B", with regionNum 3, gives "A01，不固定车位(B)". num 3 with none fixed
					// and three of type 2 gives "不固定车位3个".
					String parkArea = "不固定车位";
					if(num == 1){
						if(pspace.get(0).getUseType() == 1){
							parkArea = pspace.get(0).getParkingSpaceCode();
						}else{
							if(appUserParkSpaceInfo.getRegionNum() <= 1){
								parkArea = "不固定车位";
							}else{
								parkArea = "不固定车位("+pspace.get(0).getRegionName()+")";
							}
						}
					}else if(num == 2){
						// With two fixed spaces the codes are read from pspace positions 0 and 1
						// in list order.
						if(spaceType1.size() == 2){
							parkArea = pspace.get(0).getParkingSpaceCode()+"，"+pspace.get(1).getParkingSpaceCode();
						}else if(spaceType1.size() == 1){
							if(appUserParkSpaceInfo.getRegionNum() <= 1 || spaceType2.isEmpty()){
								parkArea = spaceType1.get(0).getParkingSpaceCode()+"，不固定车位";
							}else{
								parkArea = spaceType1.get(0).getParkingSpaceCode()+"，不固定车位("+spaceType2.get(0).getRegionName()+")";
							}
						}else{
							parkArea = "不固定车位2个";
						}
					}else{
						// For three or more spaces with at least two fixed, the text takes the
						// codes at pspace positions 0 and 1, then an ellipsis.
						if(spaceType1.size() >= 2){
							parkArea = pspace.get(0).getParkingSpaceCode()+"，"+pspace.get(1).getParkingSpaceCode()+"，...";
						}else if(spaceType1.size() == 1){
							if(appUserParkSpaceInfo.getRegionNum() <= 1){
								parkArea = spaceType1.get(0).getParkingSpaceCode()+"，不固定车位,...";
							}else{
								parkArea = spaceType1.get(0).getParkingSpaceCode()+"，不固定车位("+spaceType2.get(0).getRegionName()+")，...";
							}
						}else{
							parkArea = "不固定车位"+spaceType2.size()+"个";
						}
					}
					// Renew and change-car clicks both act on the first space of the park,
					// whatever the count.
					holder.tv_renew.setTag(firstParkingSpace);
					holder.tv_change_car.setTag(firstParkingSpace);
					
					holder.tv_park_area.setText(parkArea);
					//是否为业主
					if(appUserParkSpaceInfo.getUserAuthType() == 1){
						//停放车数量
						if(num > 1){
							// Owner of several spaces: shows parked count over space count, for
							// example "已停2辆/3个车位", and offers renew only.
							holder.tv_own_state.setText("已停"+appUserParkSpaceInfo.getHaveUsedNum()+"辆/"+num+"个车位");
							holder.tv_renew.setVisibility(View.VISIBLE);
							holder.tv_renew.setOnClickListener(onClickListener);
							
							holder.v_parkspace_operate.setVisibility(View.VISIBLE);
							holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
						}else{
							// A single space shows empty when the used count is 0 and parked
							// otherwise.
							holder.tv_own_state.setText(appUserParkSpaceInfo.getHaveUsedNum()==0?"空置":"已停放");
							//租用或放租
							if(firstParkingSpace.getRentState() == -1){
								// Rent state -1 hides the rent button and leaves renew as the only
								// owner action.
								holder.tv_hire.setVisibility(View.GONE);
								
								holder.tv_renew.setVisibility(View.VISIBLE);
								holder.tv_renew.setOnClickListener(onClickListener);
							}else{
								//已有两个按钮时显示更多
		                        if(btnCount == 2){
		                            // With the visit and change-plate buttons already shown, renew
		                            // and rent go into the popup for this park instead of two more
		                            // buttons.
		                            initMore(firstParkingSpace.getParkID());
		                            holder.tv_more.setVisibility(View.VISIBLE);
		                            holder.tv_more.setOnClickListener(onClickListener);
		                            holder.tv_more.setTag(firstParkingSpace);
		                        }else{
		                            // Otherwise rent and renew appear as separate buttons; rent
		                            // carries the first space as its tag.
		                            holder.tv_hire.setVisibility(View.VISIBLE);
		                            holder.tv_hire.setTag(firstParkingSpace);
		                            holder.tv_hire.setOnClickListener(onClickListener);
		                        
		                            holder.tv_renew.setVisibility(View.VISIBLE);
		                            holder.tv_renew.setOnClickListener(onClickListener);
		                        }
							}
						}
					}else{
						//非业主
						//停放车数量
						if(num > 1){
							// Non-owners get the same parked-count text but no renew, rent or more
							// actions.
							holder.tv_own_state.setText("已停"+appUserParkSpaceInfo.getHaveUsedNum()+"辆/"+num+"个车位");
						}else{
							holder.tv_own_state.setText(appUserParkSpaceInfo.getHaveUsedNum()==0?"空置":"已停放");
						}
						//可操作功能
						if(appUserParkSpaceInfo.getFuncList() != null && appUserParkSpaceInfo.getFuncList().size() > 0){
							// Button availability comes from the function list; names are compared
							// case-insensitively against the change-vehicle, change-plate and
							// visitor labels, and matches here do not add to btnCount.
							for (int k = 0; k < appUserParkSpaceInfo.getFuncList().size(); k++) {
								if(appUserParkSpaceInfo.getFuncList().get(k).getFuncName().equalsIgnoreCase("更换车辆")
										|| appUserParkSpaceInfo.getFuncList().get(k).getFuncName().equalsIgnoreCase("更换车牌")){
									holder.tv_change_car.setVisibility(View.VISIBLE);
									holder.tv_change_car.setOnClickListener(onClickListener);
									
									
									holder.v_parkspace_operate.setVisibility(View.VISIBLE);
									holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
								}
								if(appUserParkSpaceInfo.getFuncList().get(k).getFuncName().equalsIgnoreCase("访客登记")){
									holder.tv_visit.setVisibility(View.VISIBLE);
									holder.tv_visit.setOnClickListener(onClickListener);
									holder.tv_visit.setTag(appUserParkSpaceInfo);
									
									
									holder.v_parkspace_operate.setVisibility(View.VISIBLE);
									holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
								}
							}
						}
						
					}
					
					// The action bar is hidden only when btnCount is 0 and none of the four
					// buttons is visible; the more button is not checked, but it only shows when
					// btnCount is 2.
					if(btnCount <= 0 && holder.tv_renew.getVisibility() != View.VISIBLE && holder.tv_hire.getVisibility() != View.VISIBLE
							&& holder.tv_visit.getVisibility() != View.VISIBLE && holder.tv_change_car.getVisibility() != View.VISIBLE){
						holder.v_parkspace_operate.setVisibility(View.GONE);
						holder.ll_parkspace_operate.setVisibility(View.GONE);
					}else{
						holder.v_parkspace_operate.setVisibility(View.VISIBLE);
						holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
					}
				}
				
				// Set even when the park has no spaces, so the card tag always holds its info
				// object.
				rl_parkspace_own.setTag(R.id.tag_first, appUserParkSpaceInfo);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout)view).addView(rl_parkspace_own,lp);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}
		}
	}
	/**************************************************** 显示车位预约出租信息 *************************************************************/
	private void showParkSpaceReserved() {
		// Renders every reservation in every group as its own card; cards follow the owned-space
		// cards.
		if(spaceReservationMap != null && spaceReservationMap.size()>0){
			Set<String> keys = spaceReservationMap.keySet();
			for (String key : keys) {
				List<ParkingSpaceReservationBO> parkingSpaceReservationBOs = spaceReservationMap.get(key);
				
				if(parkingSpaceReservationBOs != null && parkingSpaceReservationBOs.size()>0){
					for (int k = 0; k < parkingSpaceReservationBOs.size(); k++) {
						ParkingSpaceReservationBO parkingSpaceReservationBO = parkingSpaceReservationBOs.get(k);
						HandleItemRentView holder = null;
						View rl_parkspace_rent = LayoutInflater.from(context).inflate(R.layout.home_parkspace_rent, null);
						rl_parkspace_rent.setBackgroundColor(0xFFFFFFFF);
						rl_parkspace_rent.setOnClickListener(onClickListener);
						if(rl_parkspace_rent.getTag(R.id.tag_second) != null){
							holder = (HandleItemRentView) rl_parkspace_rent.getTag(R.id.tag_second);
						}else{
							holder = new HandleItemRentView();
							holder.tv_rent_park_name = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_park_name);
							holder.tv_rent_park_area = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_park_area);
							holder.tv_rent_type = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_type);
							holder.tv_rent_state = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_state);
							holder.tv_rent_state2 = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_state2);
							holder.tv_rent_period = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_period);
							holder.tv_rent_endtime = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_endtime);
							holder.tv_rent_operate = (TextView) rl_parkspace_rent.findViewById(R.id.tv_rent_operate);
							holder.v_rent_operate = rl_parkspace_rent.findViewById(R.id.v_rent_operate);
							holder.ll_parkspace_operate = (LinearLayout) rl_parkspace_rent.findViewById(R.id.ll_parkspace_operate);
							
							// The action button carries its reservation; the tv_rent_operate click
							// case reads it to decide between cancel and pay.
							holder.tv_rent_operate.setTag(parkingSpaceReservationBO);
							holder.tv_rent_operate.setOnClickListener(onClickListener);
							
							rl_parkspace_rent.setTag(R.id.tag_second, holder);
						}
						holder.tv_rent_park_name.setText(parkingSpaceReservationBO.getParkName());
						holder.tv_rent_park_area.setText(parkingSpaceReservationBO.getParkingSpaceCode());
						
						// Rent type 0 is short rent; any other value is handled as long rent.
						if(parkingSpaceReservationBO.getRentType() == 0){
							//短租
							holder.tv_rent_period.setVisibility(View.GONE);
		        			holder.tv_rent_type.setText("短租");
		        			holder.tv_rent_endtime.setText("可停放至"+StringUtil.formatDate(parkingSpaceReservationBO.getEndTime(), "yyyy-MM-dd HH:mm"));
		        			holder.tv_rent_endtime.setVisibility(View.VISIBLE);
		        			
		        			// State 3 with no entry record means reserved but not yet entered, so
		        			// the card shows an entry deadline and a cancel button.
		        			if(parkingSpaceReservationBO.getState() == 3 && parkingSpaceReservationBO.getEnterRecordID()<1){//预定中
	        					// Deadline is the later of start and creation time plus the keep
	        					// time in minutes. Example: start 10:00, created 10:05, keep 30
	        					// gives 10:35.
	        					long time = Math.max(parkingSpaceReservationBO.getStartTime().getTime(), parkingSpaceReservationBO.getCreateTime().getTime()) +
	        									parkingSpaceReservationBO.getReservationKeepTime() * 60L * 1000L;
	        					Date enterTime = new Date(time);
	        					String timeStr = StringUtil.getRentEnterOutTimeString(enterTime);
	        					holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+"请在"+timeStr +"之前入场");
	        					
	        					holder.v_rent_operate.setVisibility(View.VISIBLE);
								holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
	        					holder.tv_rent_operate.setText("取消预约");
	        					
	        				}else if(parkingSpaceReservationBO.getState() == 3 &&
	        						parkingSpaceReservationBO.getEnterRecordID()>0 && parkingSpaceReservationBO.getLeaveRecordID() < 1){//使用中
	        					// Entered and not left; rent state 7 is reported as overtime with
	        					// a leave-and-pay button.
	        					if(parkingSpaceReservationBO.getRentState() == 7){
	        						holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+"停放超时，请尽快离场");
	        						
	        						holder.v_rent_operate.setVisibility(View.VISIBLE);
	    							holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
		        					holder.tv_rent_operate.setText("离场缴费");
	        					}else{
		        					// Times are compared in milliseconds, so amountValidTime is
		        					// added to the bill time as milliseconds. No bill, or a system
		        					// time past bill plus valid time, asks the user to pay before
		        					// leaving.
		        					if(parkingSpaceReservationBO.getBillTime() == null || parkingSpaceReservationBO.getSystemTime().getTime() > parkingSpaceReservationBO.getBillTime().getTime() + parkingSpaceReservationBO.getAmountValidTime()){
		        						String timeStr = StringUtil.getRentEnterOutTimeString(parkingSpaceReservationBO.getEndTime());
		        						holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+"请在"+timeStr +"之前离场");
		        						holder.v_rent_operate.setVisibility(View.VISIBLE);
		    							holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
		        						holder.tv_rent_operate.setText("离场缴费");
		        					}else if(parkingSpaceReservationBO.getBillTime() != null && parkingSpaceReservationBO.getSystemTime().getTime() <= parkingSpaceReservationBO.getBillTime().getTime() + parkingSpaceReservationBO.getAmountValidTime()){
		        						// The second status line, hidden in the layout by default,
		        						// shows this deadline.
		        						Date endTimeOT = new Date(parkingSpaceReservationBO.getBillTime().getTime() + parkingSpaceReservationBO.getAmountValidTime());
		        						String endTime = StringUtil.getRentEnterOutTimeString(endTimeOT);
		        						holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+String.format("已缴费%.2f元,", parkingSpaceReservationBO.getAdvancedPaid()));
		        						holder.tv_rent_state2.setVisibility(View.VISIBLE);
		        						holder.tv_rent_state2.setText("请在"+endTime+"之前离场");
		        						holder.v_rent_operate.setVisibility(View.GONE);
		    							holder.ll_parkspace_operate.setVisibility(View.GONE);
		        					}else{
		        						String timeStr = StringUtil.getRentEnterOutTimeString(parkingSpaceReservationBO.getEndTime());
		        						holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+"请在"+timeStr +"之前离场");
		        						holder.v_rent_operate.setVisibility(View.VISIBLE);
		    							holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
		        						holder.tv_rent_operate.setText("离场缴费");
		        					}
	        					}
	        				}
		        			
						}else{
		        			// Long rent always shows the plate followed by the rented label.
		        			holder.tv_rent_type.setText("长租");
		        			holder.tv_rent_state.setText(parkingSpaceReservationBO.getPlate()+"租用");
		        			//是否显示时段
		        			if(parkingSpaceReservationBO.getType() == 1){
		        				//每天
		        				holder.tv_rent_period.setVisibility(View.VISIBLE);
		        				// Type 1 is daily: shows the daily time range and an end date
		        				// without time; other types show end date and time and no period.
		        				holder.tv_rent_endtime.setVisibility(View.VISIBLE);
		        				holder.tv_rent_endtime.setText("有效期至"+StringUtil.formatDate(parkingSpaceReservationBO.getRentEndTime(), "yyyy-MM-dd"));
		        				holder.tv_rent_period.setText(String.format("租用时段:%s", StringUtil.getLongRentTimeString(parkingSpaceReservationBO.getStartTime(), parkingSpaceReservationBO.getEndTime())));
		        			}else{
		        				holder.tv_rent_endtime.setText("有效期至"+StringUtil.formatDate(parkingSpaceReservationBO.getRentEndTime(), "yyyy-MM-dd HH:mm"));
		        				holder.tv_rent_period.setVisibility(View.GONE);
		        				holder.tv_rent_endtime.setVisibility(View.VISIBLE);
		        			}
		        			//可操作按钮显示
		        			if(parkingSpaceReservationBO.getRenewalFlag() == 0){
		        				// Renewal flag 0 labels the button continue-payment, otherwise
		        				// renew; the checks below can still hide it.
		        				holder.v_rent_operate.setVisibility(View.VISIBLE);
								holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
		        				holder.tv_rent_operate.setText("继续支付");
		        			}else{
		        				holder.v_rent_operate.setVisibility(View.VISIBLE);
								holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
		        				holder.tv_rent_operate.setText("续费");
		        			}
		        			//已有账单且非续费时不显示按钮
		        			if(parkingSpaceReservationBO.getBillTime() != null && parkingSpaceReservationBO.getRenewalFlag() == 0){
		        				// An existing bill on a non-renewal reservation hides the button;
		        				// this overrides the visibility set just above.
		        				holder.ll_parkspace_operate.setVisibility(View.GONE);
								holder.v_rent_operate.setVisibility(View.GONE);
		        			}else{
		        				holder.ll_parkspace_operate.setVisibility(View.VISIBLE);
								holder.v_rent_operate.setVisibility(View.VISIBLE);
		        			}
		        			//不能继续操作租用账单
		        			if(parkingSpaceReservationBO.getMyCreatedBill() == 0){
		        				// Checked last so it wins: a bill this user did not create never
		        				// shows an action button.
		        				holder.ll_parkspace_operate.setVisibility(View.GONE);
								holder.v_rent_operate.setVisibility(View.GONE);
		        			}
		        		}
						
						rl_parkspace_rent.setTag(R.id.tag_first, parkingSpaceReservationBO);
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						((LinearLayout)view).addView(rl_parkspace_rent,lp);
						
						View line = new View(context);
						line.setBackgroundColor(0xffe7e7e7);
						((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
					}
				}
			}
		}
	}
	
	/**************************************************** 显示附近车位信息 *************************************************************/
	private void showNear() {
		// Logged in, the no-space card appears only when there is neither a nearby flag nor any
		// owned or reserved data. Example: hasNear 0 and hasParkSpace 1 adds nothing.
		if(UserConfig.isLogin()){
			// The nearby card opens the map screen through the rl_parkspace_near click case.
			if(hasNear == 1){
				/**************************************************** 显示附近车位 *************************************************************/
				View rl_parkspace_near = LayoutInflater.from(context).inflate(R.layout.home_parkspace_near, null);
				((LinearLayout)view).addView(rl_parkspace_near,new LayoutParams(LayoutParams.MATCH_PARENT, height));
				view.findViewById(R.id.rl_parkspace_near).setOnClickListener(onClickListener);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}else if(hasNear == 0 && hasParkSpace == 0){
				/**************************************************** 未选择车位 *************************************************************/
				View rl_parkspace_no = LayoutInflater.from(context).inflate(R.layout.home_parkspace_no, null);
				((LinearLayout)view).addView(rl_parkspace_no,new LayoutParams(LayoutParams.MATCH_PARENT, height));
				view.findViewById(R.id.rl_parkspace_no).setOnClickListener(onClickListener);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}
		}else{
			// Logged out, hasParkSpace is ignored and hasNear alone decides between the nearby
			// card and the no-space card.
			if(hasNear == 1){
				/**************************************************** 显示附近车位 *************************************************************/
				View rl_parkspace_near = LayoutInflater.from(context).inflate(R.layout.home_parkspace_near, null);
				((LinearLayout)view).addView(rl_parkspace_near,new LayoutParams(LayoutParams.MATCH_PARENT, height));
				view.findViewById(R.id.rl_parkspace_near).setOnClickListener(onClickListener);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}else if(hasNear == 0){
				/**************************************************** 未选择车位 *************************************************************/
				View rl_parkspace_no = LayoutInflater.from(context).inflate(R.layout.home_parkspace_no, null);
				((LinearLayout)view).addView(rl_parkspace_no,new LayoutParams(LayoutParams.MATCH_PARENT, height));
				// Same no-space card as in the logged-in branch; its click leads to login because
				// the user is logged out.
				view.findViewById(R.id.rl_parkspace_no).setOnClickListener(onClickListener);
				
				View line = new View(context);
				line.setBackgroundColor(0xffe7e7e7);
				((LinearLayout)view).addView(line,new LayoutParams(LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
			}
		}
		
	}

	/**************************************************** 业主按钮请求数据信息 *************************************************************/
	/**
	 * 停放续费 - 按钮
	 * @param parkspace
	 */
	private void requestParkingSpaceOrder(final AppParkingSpace parkspace){
		// Looks up a pending renewal order for one space and opens the renewal screen with the
		// first order found.
		if(parkspace == null){
			baseView.showMessage("当前车位信息为空");
			return;
		}
		
		Map<String,String> parames = new HashMap<String, String>();
		parames.put("userID", Integer.toString(UserConfig.getUserID()));
		parames.put("parkID", parkspace.getParkID()+"");
		parames.put("parkingSpaceID", parkspace.getParkingSpaceID()+"");
		
		// Set before the request so that renew taps from a card or from the popup are refused
		// until a callback clears it.
		bOwnOperateClick = true;
		NetUtil.request(context,NetUrl.getParkingSpaceOrderURL(), 
				parames, new NetUtil.NetListenerR() {
			
			@Override
			public void onResponse(ResultInfo ri) {
				bOwnOperateClick = false;
				if (ri != null && ri.isSuccess()) {
					// Only the first order in the list is used.
					List<ParkingSpaceOrder> orderList = (List<ParkingSpaceOrder>) ri.getData().get("parkSpaceOrderList");
					if (orderList != null && orderList.size() > 0) {
						ParkingSpaceOrder order =orderList.get(0);
						
						Intent intent = new Intent(context, MyParkSpaceRenewActivity.class);
						Bundle bundle = new Bundle();
						// NEW_TASK is added before starting, as with the other intents this
						// presenter starts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						bundle.putInt("appUserID", parkspace.getUserID());
						bundle.putInt("parkID", parkspace.getParkID());
						bundle.putInt("parkingSpaceID", parkspace.getParkingSpaceID());
						bundle.putString("parkingSpaceCode", parkspace.getParkingSpaceCode());
						bundle.putSerializable("spaceOrder", order);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}else{
						//判断是否续费期限
						if(parkspace.getStatus() == 1){
							// No order: status 1 means the space has expired and must be renewed
							// at the park office; any other status means renewal is not open yet.
							baseView.showMessage("车位已过期，不能使用移动支付续费，请联系车场管理人员续费。");
						}else{
							baseView.showMessage("现在还不能续费，请等待车场管理员通知。");
						}
					}
				} else {
					// Falls back to a generic failure text when the server gives no message.
					String message = (ri != null && ri.getMessage() != null && !ri.getMessage().isEmpty()) ? ri.getMessage()
							: "获取续费订单信息失败!";
					baseView.showMessage(message);
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String result) {
				bOwnOperateClick = false;
				baseView.showMessage("连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
			// A failed network check only clears the busy flag; no message is shown here.
			public void netCheckER() {
				bOwnOperateClick = false;
	        };
        });
	}
	
	/**
	 * Builds the two popup entries (renew, rent) for a park; calling again for the same park ID
	 * replaces the earlier list.
	 */
	private void initMore(int parkid) {
		ArrayList<FuncPopupBO> funcPopupBOs = new ArrayList<FuncPopupBO>();
		FuncPopupBO popuBO = new FuncPopupBO();
		popuBO.setResID(R.drawable.home_popup_renew);
		popuBO.setID(POPU_FUNC_RENEW);
		popuBO.setDisplay("马上续费");
		funcPopupBOs.add(popuBO);
		popuBO = new FuncPopupBO();
		popuBO.setResID(R.drawable.home_popup_rent);
		popuBO.setID(POPU_FUNC_RENT);
		popuBO.setDisplay("车位出租");
		funcPopupBOs.add(popuBO);
		popupMap.put(parkid, funcPopupBOs);
	}
	
	/**
	 * Shows or toggles the "more" popup for a space. Items are read from popupMap by the space's
	 * park ID, so initMore must have run for that park.
	 */
	private void showMore(View parent, AppParkingSpace space) {
		// The first call fixes the adapter items and the window height, for example 2 items gives
		// getFixPx of 2*45+8 = 98. Later calls for other parks reuse both.
		if(popupWindowMore == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			View popu = (View) inflater.inflate(R.layout.home_popu, null);
			//设置listView
			lv_group = (ListView) popu.findViewById(R.id.popu_listview);
			HomePopuGroupAdapter adapter = new HomePopuGroupAdapter(context,
					popupMap.get(space.getParkID()));
			lv_group.setAdapter(adapter);
			lv_group.setTag(R.id.tag_first,popupMap.get(space.getParkID()));
			lv_group.setTag(R.id.tag_second,space);
			popupWindowMore = new PopupWindow(popu, LayoutParams.MATCH_PARENT, PelraraApplication.getFixPx(context,popupMap.get(space.getParkID()).size()*45+8));
		}
		// Refreshed on every call so an item click acts on the space whose button opened the popup
		// most recently.
		lv_group.setTag(R.id.tag_second,space);
		// Tapping more while the popup is showing closes it and removes the cover.
		if(popupWindowMore.isShowing()){
			//进行切换
			popupWindowMore.dismiss();
			baseView.showCover(false);
		}else{
			popupWindowMore.setFocusable(true);
			popupWindowMore.setOutsideTouchable(true);
			popupWindowMore.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					baseView.showCover(false);
				}
			});
			// A background drawable is set so that outside touches, enabled just above, can
			// dismiss the window, which in turn clears the cover through the dismiss listener.
			popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
			// Shows the popup only when this park has entries; otherwise a no-more-services
			// message is shown, although the caller has already shown the cover.
			if(popupMap.get(space.getParkID()) != null && popupMap.get(space.getParkID()).size() > 0){
				// Drops below the more button, shifted right by one twenty-fourth of the screen
				// width minus 10 and down by 10.
				popupWindowMore.showAsDropDown(parent, (PelraraApplication.getScreenWidth(context)/24)-10, 10);
			}else{
				baseView.showMessage("暂没有更多服务");
			}
		}
		
		// Replaced on each call; it reads items and space from the list tags, not from this call's
		// arguments.
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both tags must be present before the tapped position is mapped to an entry ID.
				if(lv_group.getTag(R.id.tag_first)!= null && lv_group.getTag(R.id.tag_second) != null){
					ArrayList<FuncPopupBO> items =  (ArrayList<FuncPopupBO>) lv_group.getTag(R.id.tag_first);
					AppParkingSpace space =  (AppParkingSpace) lv_group.getTag(R.id.tag_second);
					int itemId = items.get(position).getID();
					switch (itemId) {
					case POPU_FUNC_RENEW:// 续费
						
						if(space != null){
							// Uses the same busy guard as the renew button; the early return
							// leaves the popup open.
							if(bOwnOperateClick){
								baseView.showMessage("正在查询中，请稍候...");
								return;
							}
							requestParkingSpaceOrder(space);
						}
						break;
					case POPU_FUNC_RENT:// 车位出租
						if (space != null) {
							Intent intent = new Intent(context, ParkSpaceRentActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("parkingSpace", space);
							context.startActivity(intent);
						}
						break;
					default:
						baseView.showMessage("不支持此功能，请检查是否有新版本");
						break;
					}
					// Every handled tap closes the popup and the cover.
					popupWindowMore.dismiss();
					baseView.showCover(false);
				}
			}
		});
	}
	
	
	/**************************************************** 预约按钮请求数据信息 *************************************************************/
	private void pay(ParkingSpaceReservationBO parkingSpaceReservationBO) {
		// Needs a park ID of at least 1 and a plate. Rent type 1 fetches the long-rent fee; other
		// types look up the parking order by plate and park.
		if(parkingSpaceReservationBO != null && parkingSpaceReservationBO.getParkID() >= 1 && parkingSpaceReservationBO.getPlate() != null){
			if(parkingSpaceReservationBO.getRentType() == 1){
				askOrder(parkingSpaceReservationBO);
			}else{
				askOrder(parkingSpaceReservationBO.getPlate(),parkingSpaceReservationBO.getParkID());
			}
		}
	}
	
	
	/**
	 * 终端用户显示长租账单
	 */
	private void askOrder(final ParkingSpaceReservationBO data){
		// Long-rent fee lookup for one reservation, keyed by user and reservation ID.
		Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("reservationID", Integer.toString(data.getReservationID()));
        // Renewal flag 0 queries the first-payment fee URL, any other value the renewal URL.
        String url = data.getRenewalFlag()==0?NetUrl.getLongRentUrl():NetUrl.getLongRentXuFeiUrl();
        bRentOperateClick=true;
        // The response is parsed as a list of LongRentFee through the Gson TypeToken.
        NetUtil.request(context, 0, url, params, 
        		new TypeToken<List<LongRentFee>>(){}.getType(), new NetUtil.NetListenerL() {
			
			@Override
			public <T> void onResponse(List<T> response, final String msg) {
				bRentOperateClick=false;
				// A null list means the query failed; the server text is shown when present.
				if (response == null) {
					baseView.showMessage((msg == null || msg.isEmpty()) ? "查询失败" : msg);
					return;
				}
				if(response.size() > 0){
					// If the first fee already has a bill, its detail screen opens; otherwise the
					// long-rent payment screen gets the reservation, rent ID and fee.
					if(((LongRentFee)response.get(0)).getAppBill() != null){
						Intent intent = new Intent(context, ParkingSpaceOrderDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("bill", ((LongRentFee)response.get(0)).getAppBill());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, ParkingSpaceLongPayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("reservationID", data.getReservationID());
						intent.putExtra("rentID", data.getRentID());
						intent.putExtra("longRent", (Serializable)response.get(0));
						//区分续费
						if(data.getRenewalFlag()==1){
							intent.putExtra("showType", 1);
						}
						context.startActivity(intent);
					}
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String result) {
				bRentOperateClick=false;
				baseView.showMessage("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			public void netCheckER() {
				bRentOperateClick=false;
	        };
        });
	}
	
	/**
	 * Short-rent payment lookup keyed by plate and park, with the result handled by dealOrder.
	 */
	private void askOrder(String plateNum,int parkId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("plate", plateNum);
		params.put("parkID", Integer.toString(parkId));

		// Shares the rent busy flag with the long-rent lookup and the cancel request.
		bRentOperateClick=true;
		NetUtil.request(context, NetUrl.askOrderURL(), params, new NetUtil.NetListenerR() {

			@Override
			public void onResponse(ResultInfo ri) {
				bRentOperateClick=false;
				dealOrder(ri);
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String result) {
				// Unlike the other requests, a network error here clears the flag without any
				// message.
				bRentOperateClick=false;
			}
		}, new OnNetCheckListener() {
			public void netCheckER() {
				bRentOperateClick=false;
			};
		});
	}
	
	/**
	 * An order list has priority: its first order opens the pay screen. Otherwise the first bill
	 * opens the bill detail screen, and either screen also gets the reservation when one is
	 * returned.
	 */
	private void dealOrder(final ResultInfo result) {
		if (result != null && result.isSuccess() && result.getData() != null) {
			// The key is checked for presence only; an empty list still shows the
			// no-parking-record message.
			if (result.getData().get("orderList") != null) {
				List<OrderBO> orders = (List<OrderBO>) result.getData().get("orderList");
				if (orders != null && orders.size() > 0) {
					OrderBO order = orders.get(0);
					Intent intent = new Intent(context, ParkingSpacePayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("order",order);
					intent.putExtra("type",0);
					if (result.getData().get("reservation") != null) {
						intent.putExtra("reservation",(RentableParkingSpace) result.getData().get("reservation"));
					}
					context.startActivity(intent);
				}else {
					baseView.showMessage("没有对应的停车记录");
				}
			} else if (result.getData().get("billList") != null) {
				// The bill list is read raw and its first element is passed as a Serializable
				// extra.
				List bills = (List) result.getData().get("billList");
				if (bills != null && bills.size() > 0) {
					Intent intent = new Intent(context, ParkingSpaceOrderDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("bill",(Serializable)bills.get(0));
					intent.putExtra("type",0);
					if (result.getData().get("reservation") != null) {
						intent.putExtra("reservation",(RentableParkingSpace) result.getData().get("reservation"));
					}
					context.startActivity(intent);
				}
			}else {
				baseView.showMessage("没有对应的停车记录");
			}
		} else {
			String message = (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) ? result.getMessage()
					: "查询支付信息失败!";
			baseView.showMessage(message);
		}
	}
	
	/**
	 * Cancels a short-rent reservation by ID.
	 */
	private void bookCancel(int reservationID) {
		Map<String,String> parames = new HashMap<String, String>();
		parames.put("reservationID", reservationID+"");
		
		bRentOperateClick=true;
		
		NetUtil.request(context, 1,NetUrl.getDeleteYuYueUrl(), 
				parames, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo ri) {
				bRentOperateClick=false;
				if (ri != null && ri.isSuccess()) {
					baseView.showMessage("取消预约成功");
					// A successful cancel reloads the whole section through getParkingSpace, which
					// also bumps the shared request counter.
					getParkingSpace();
				} else {
					String message = (ri != null && ri.getMessage() != null && !ri.getMessage().equalsIgnoreCase("")) ? ri.getMessage()
							: "取消失败";
					baseView.showMessage(message);
				}
			}
		}, new NetUtil.NetListenerError() {
			
			@Override
			public void onErrorResponse(String result) {
				bRentOperateClick=false;
				// Shows the raw error text from the network layer.
				baseView.showMessage(result);
			}
		},new OnNetCheckListener() {
			public void netCheckER() {
				bRentOperateClick=false;
	        };
        });
	}
	
	/**
	 * Shared by all cards and buttons in this section; it dispatches on the clicked view's
	 * resource ID.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Cases must use IDs from the inflated layouts; an ID with no case falls through to
			// the host.
			switch (v.getId()) {
			
			//跳转-我的车位
            case R.id.ll_my_parkspace_own:
            // Both IDs open the my-spaces screen without extra flags.
            case R.id.ll_parkspace_rent:
            	context.startActivity(new Intent(context, MyParkSpaceActivity.class));
            	break;
            // Logged in, the no-space card opens my spaces; logged out, it opens login with the
            // loginForFunc value 8.
            case R.id.rl_parkspace_no:{
            	if(UserConfig.isLogin()){
        			Intent intent = new Intent(context, MyParkSpaceActivity.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        			context.startActivity(intent);
        		}else{
        			Intent intent = new Intent(context, LoginActivity.class);
        			intent.putExtra("loginForFunc", 8);
        			context.startActivity(intent);
        		}
            	break;
            }
            case R.id.rl_parkspace_near:{
            	// showType 1 is passed to the map screen for the nearby-spaces view.
            	Intent intent = new Intent(context, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("showType", 1);
				context.startActivity(intent);
				break;
            }
            case R.id.tv_change_car:{
            	// The change-car tag is the first space, set only when the park had spaces, so
            	// with no tag the tap does nothing.
            	if(v.getTag() == null) return;
            	AppParkingSpace pSpace = (AppParkingSpace) v.getTag();
                Intent intent = new Intent(context, ParkPlateListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("parkID", pSpace.getParkID());
                intent.putExtra("parkName", pSpace.getParkName());
                context.startActivity(intent);
                break;
            }
            case R.id.tv_renew:{
            	//续费（按钮）
            	if(v.getTag() == null) return;
            	
            	// Blocks renewal for overdue spaces (overdue 1 or more) before the busy check, so
            	// no request is sent for them.
            	AppParkingSpace pSpace = (AppParkingSpace) v.getTag();
            	
             	if(pSpace != null && pSpace.getOverdue() >= 1){
            		baseView.showMessage("过期车位无法续费");
            		return;
            	}
            	if(bOwnOperateClick){
					baseView.showMessage("正在查询中，请稍候...");
					return;
				}
    			
    			requestParkingSpaceOrder(pSpace);
                break;
            }
            case R.id.tv_hire:{
            	//车位出租
            	if(v.getTag() == null) return;
            	// Passes the whole first space to the rent screen as an extra.
            	AppParkingSpace pSpace = (AppParkingSpace) v.getTag();
                Intent intent = new Intent(context, ParkSpaceRentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("parkingSpace", pSpace);
                context.startActivity(intent);
            	break;
            }
            case R.id.tv_visit:{
            	if(v.getTag() == null) return;
            	// The visit button's tag is the park info object, not a space, so registration
            	// gets the park's ID, name and address.
            	AppUserParkingSpaceInfo item = (AppUserParkingSpaceInfo) v.getTag();
            	if(item != null){
            		rigistVisitor(item.getParkID(),item.getParkName(),item.getAddress());
            	}
            	break;
            }
            case R.id.tv_more:{
            	if(v.getTag() == null) return;
            	AppParkingSpace pSpace = (AppParkingSpace) v.getTag();
            	if(pSpace == null) return;
            	// The popup is shown before the cover; the popup's dismiss listener hides the
            	// cover again.
            	showMore(v,pSpace);
            	baseView.showCover(true);
            	break;
            }
            case R.id.tv_rent_operate:{
            	if(v.getTag() == null) return;
            	// The busy check comes before reading the tag, so any pending rent request blocks
            	// every reservation button.
            	if(bRentOperateClick){
					baseView.showMessage("正在查询中，请稍候...");
					return;
				}
            	final ParkingSpaceReservationBO parkingSpaceReservationBO = (ParkingSpaceReservationBO) v.getTag();
            	// Long rent always goes to payment; short rent depends on entry and state.
            	if(parkingSpaceReservationBO.getRentType() == 1){
        			//如果长租直接请求当前数据进行续费
            		pay(parkingSpaceReservationBO);
            	}else{
            		// Reserved and not entered cancels the reservation; entered and not left pays;
            		// any other short-rent state does nothing.
            		if(parkingSpaceReservationBO.getEnterRecordID()<1 && parkingSpaceReservationBO.getState() == 3){//预定中
	        			//调用取消预约接口
            			bookCancel(parkingSpaceReservationBO.getReservationID());
	        		}else if(parkingSpaceReservationBO.getEnterRecordID()>0 && parkingSpaceReservationBO.getLeaveRecordID() < 1){//使用中
	        			pay(parkingSpaceReservationBO);
	        		}
	        	}
            	break;
            }
            case R.id.rl_vistor_registation:
            	context.startActivity(new Intent(context, VisitorRigistActivity.class));
            	break;
			default:
				// Clicks with no matching case, including auth cards, go to the host.
				baseView.onBaseClick(v);
				break;
            }
		}

	};

	/**
	 * Holds the owner-card views found once at inflation; stored in the card's tag_second.
	 */
	static class HandleItemOwnView {

		TextView 
		tv_park_name,
		tv_park_area,
		tv_parkspace_type, 
		tv_visit_state,
		tv_own_state,
		tv_own_endtime,
		tv_p_infor3,
		tv_renew,
		tv_change_car,
		tv_hire,
		tv_visit,
		tv_more;
		View v_parkspace_operate;
		LinearLayout ll_parkspace_operate;
	}
	
	/**
	 * View references for a reservation card, filled when the card is inflated.
	 */
	static class HandleItemRentView {
		TextView 
		tv_rent_park_name,
		tv_rent_park_area,
		tv_rent_type, 
		tv_rent_state,
		tv_rent_state2,
		tv_rent_period,
		tv_rent_endtime,
		tv_rent_operate;
		
		View v_rent_operate;
		LinearLayout ll_parkspace_operate;
	}
	/**
	 * View references for an identity card built by showUserAuthInfo.
	 */
	static class HandleItemAuthView {
		
		RelativeLayout 
		rl_parkspace_auth;
		TextView
		tv_auth,
		tv_auth_operate;
	}


	/**
	 * Opens visitor registration for one park; the no-argument visitor card opens the same screen
	 * without these extras.
	 */
	public void rigistVisitor(int parkID,String parkName,String address) {
		
		Intent intent = new Intent(context, VisitorRigistActivity.class);
		intent.putExtra("parkID", parkID);
		intent.putExtra("parkName", parkName);
		intent.putExtra("address", address);
		context.startActivity(intent);
	}
}
