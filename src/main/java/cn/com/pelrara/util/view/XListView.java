/*
 * A ListView whose header grows while the finger drags down from the top, and whose footer loads
 * more when tapped; both report through IXListViewListener. Touch moves feed the header height,
 * and on release the height decides between startRefresh and collapsing. The refreshing and
 * loadingMore flags keep each callback from firing again until the host calls stopRefresh or
 * stopLoadMore.
 */
package cn.com.pelrara.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、点击底部加载更多的列表
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过该距离（dp）松手即刷新 */
	private static final int PULL_REFRESH_DISTANCE = 60;

	private IXListViewListener listener;
	private LinearLayout headerView;
	private TextView tvHeaderHint;
	private TextView tvHeaderTime;
	private TextView tvFooter;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * -1 means no drag in progress; a move that arrives without a preceding down takes its own
	 * position as the start.
	 */
	private float lastY = -1;
	private int headerHeight = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		tvHeaderHint = new TextView(context);
		tvHeaderHint.setText("下拉刷新");
		tvHeaderTime = new TextView(context);
		tvHeaderTime.setTextSize(12);
		headerView.addView(tvHeaderHint);
		headerView.addView(tvHeaderTime);
		setHeaderHeight(0);
		// Added as not selectable, so the header row can't be clicked as an item.
		addHeaderView(headerView, null, false);

		tvFooter = new TextView(context);
		tvFooter.setGravity(Gravity.CENTER);
		int pad = dp(12);
		tvFooter.setPadding(0, pad, 0, pad);
		tvFooter.setText("查看更多");
		tvFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(tvFooter, null, false);
		tvFooter.setVisibility(View.VISIBLE);
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel before truncating: 12 dp at density 1.5 is 18 + 0.5, which
		// becomes 18.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag clamp to 0, which also hides the header.
		headerHeight = Math.max(0, height);
		// The list keeps the header's view type in its LayoutParams: change the height of the ones it
		// has, or the header would be recycled as an item row.
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		} else {
			lp.height = headerHeight;
		}
		headerView.setLayoutParams(lp);
		headerView.setVisibility(headerHeight > 0 ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		tvFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			tvFooter.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		tvHeaderTime.setText("最后更新：" + time);
	}

	public void setRefreshTime(Date date) {
		setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	/**
	 * 显示刷新中并调用 onRefresh
	 */
	public void startRefresh() {
		if (!pullRefreshEnable) {
			return;
		}
		refreshing = true;
		tvHeaderHint.setText("正在加载...");
		// Holds the header open at exactly the release threshold while the refresh runs.
		setHeaderHeight(dp(PULL_REFRESH_DISTANCE));
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		tvHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void startLoadMore() {
		// Taps are ignored while a load is pending, so onLoadMore fires once until stopLoadMore.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		tvFooter.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		tvFooter.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			// lastY moves on every event, so deltaY is only the step since the previous move.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// The header grows by half the finger step: 40 px down adds 20 px. At density 2
				// the 60 dp threshold is 120 px, which takes 240 px of finger travel. While the
				// header is open, upward moves shrink it.
				setHeaderHeight(headerHeight + (int) (deltaY / 2));
				tvHeaderHint.setText(headerHeight >= dp(PULL_REFRESH_DISTANCE) ? "松开刷新" : "下拉刷新");
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// A cancel copy tells the list to drop its own scroll or press handling for this
				// gesture, and returning true keeps the move from the list.
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the drag: past the threshold the refresh starts,
			// otherwise the header collapses.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerHeight > 0) {
				if (headerHeight >= dp(PULL_REFRESH_DISTANCE)) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
