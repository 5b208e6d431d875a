/*
 * Feeds a ViewPager carousel of adverts from two lists: a small pool of page views and the advert
 * data, each indexed by folding the pager's virtual position with modulo. Each page gets its image
 * loaded through ImageLoader at the width and height set by the caller, its advert stored as a
 * tag, and a click handler that hands the tapped view to the registered OnUserClickListener. Views
 * are reused across positions and moved between parents rather than destroyed.
 */
package cn.com.pelrara.mobilepark.home;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Advert;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.ImageLoader;
import cn.com.pelrara.util.camera.FileUtil;

import java.util.List;

public class AdvertViewAdapter extends PagerAdapter {
	private List<View> views;
	private OnUserClickListener onUserListener;
	private List<Advert> data;
	/**
	 * Both stay 0 until setWidth and setHeight are called; they size the image load and the layout
	 * set by the tag callback, so set them before the pager attaches this adapter.
	 */
	private int width=0,height=0;
	final String filePath= FileUtil.initPath_pic();
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public AdvertViewAdapter(List<View> views, List<Advert> data) {
		this.views = views;
		this.data=data;
	}

	// 调用此方法将OnUserClickListener传递到适配器
	public void setOnUserClickListener(OnUserClickListener l) {
		this.onUserListener = l;		
	}
	
	public void release(){
		ImageLoader.release();
	}
	@Override
	public int getCount() {
		// An effectively endless count lets the pager keep advancing; with 3 adverts, for example,
		// position 7 shows advert 7 % 3 = 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("11111", "11111 instantiateItem position:"+position+"data "+data+" data.size "+data.size());
		if(data!=null&&data.size()!=0) {
			// Neighbouring pages take different views (views holds at least three), so a page
			// never steals the view that the page beside it shows.
			View resultView = views.get(position % views.size());
			// From here position indexes the adverts; with 2 adverts and 3 views, position 5 uses
			// view 5 % 3 = 2 and advert 5 % 2 = 1.
			position %= data.size();
			if (data.get(position) == null) {
				return null;
			}
			Log.e("1111","1111 instantiateItem resultView:"+resultView);
			final ImageView iv_advert = (ImageView) resultView.findViewById(R.id.iv_advert);
			// The plain tag holds a callback that, when run, sizes the image to width by height,
			// centres it and stretches it with FIT_XY.
			iv_advert.setTag(new ImageLoader.OnFinishListener() {
				@Override
				public void onFinish() {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					layoutParams.gravity = Gravity.CENTER;
					iv_advert.setLayoutParams(layoutParams);
					iv_advert.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			});
			String imgurl=SysConfig.getServerURL() + data.get(position).getImg_url();
			ImageLoader.getInstance().load(iv_advert,R.drawable.advert_default,imgurl, filePath + data.get(position).getImg_url(), width,height, true);
			Log.e("111111","111111 imgurl:"+imgurl+" filePath:"+ filePath + data.get(position).getImg_url()+ "width: " + width + " height:" + height);
			// Keyed tag read back by the presenter's click handler to learn which advert was
			// tapped.
			iv_advert.setTag(R.id.tag_first, data.get(position));
			iv_advert.setOnClickListener(carClickListener);
			// One view serves every virtual position with the same view index, and destroyItem
			// never detaches it. It is therefore pulled from any current parent before being added
			// again; addView would throw if it still had one.
			ViewParent vp = resultView.getParent();
			Log.e("33333", "33333 instantiateItem vp:" + vp);
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(resultView);
			}
			container.addView(resultView);
			return resultView;
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	private View.OnClickListener carClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (onUserListener != null) {
				// Clicks are ignored until a listener is set; the value 23 is passed on as is.
				onUserListener.onUserClick(v,23);
			}
		}
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison
		// matches it.
		return view == object;
	}
}
