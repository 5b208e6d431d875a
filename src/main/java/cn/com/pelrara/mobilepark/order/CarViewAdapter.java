/*
 * Pages through views built ahead of time, one per CarViewBO at the same index, loading each photo
 * into the page's ImageView. instantiateItem binds the image and the click handler each time a
 * page is shown, and destroyItem detaches the page so it can be added again later.
 */
package cn.com.pelrara.mobilepark.order;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CarViewBO;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.ImageLoader;

import java.util.List;

/**
 * 车辆照片翻页，每页一张照片，点击照片回调 15（tag_first 为该照片的 CarViewBO）
 */
public class CarViewAdapter extends PagerAdapter {
    public static final int CLICK_IMAGE = 15;

    private List<View> pages;
    private List<CarViewBO> data;
    private int height;
    private int width;
    private OnUserClickListener onUserClickListener;

    /**
     * pages and data are parallel lists. The count follows pages, so data needs an entry at every
     * page index.
     */
    public CarViewAdapter(List<View> pages, List<CarViewBO> data) {
        this.pages = pages;
        this.data = data;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        final CarViewBO bo = data.get(position);
        ImageView ivCarView = (ImageView) page.findViewById(R.id.iv_car_view);
        // The size limits apply only when both setters gave positive values before the page is
        // instantiated.
        if (width > 0 && height > 0) {
            ivCarView.setMaxWidth(width);
            ivCarView.setMaxHeight(height);
        }
        String url = bo.getImgUrl();
        if (url != null && url.length() > 0) {
            // The cache file is named after the URL's last path segment; for example, a/b/c.jpg is
            // cached as c.jpg under pic/carview.
            String name = url.substring(url.lastIndexOf('/') + 1);
            ImageLoader.getInstance().load(ivCarView, R.drawable.new_park_img_default, url,
                    PelraraApplication.getRootPath() + "/pic/carview/" + name);
        } else {
            ivCarView.setImageResource(R.drawable.new_park_img_default);
        }
        ivCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at click time so the listener can read from the view which photo
                // was tapped.
                v.setTag(R.id.tag_first, bo);
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(v, CLICK_IMAGE);
                }
            }
        });
        // The same view object comes back on every visit, and adding a view that still has a
        // parent would throw.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
