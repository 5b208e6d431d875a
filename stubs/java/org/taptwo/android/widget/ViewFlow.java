/*
 * Replacement for taptwo's ViewFlow (org.taptwo.android.widget, not served by any registry): an
 * AdapterView that shows its adapter's views one at a time, full width. A horizontal swipe moves to
 * the next or previous view; setSelection jumps to a position. Each move tells the
 * ViewSwitchListener the view now shown and its position. A change of the adapter's data rebuilds
 * the shown view in place. Views are made when shown, so the side buffer is only kept.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Holds at most one child, the adapter's view at mCurrentIndex, which showCurrent rebuilds from
 * scratch on every move or data change; measuring and layout then place only that child inside the
 * padding.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    private ViewSwitchListener mViewSwitchListener;
    private View mCurrentView;
    private int mCurrentIndex;
    private int mSideBuffer = 2;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mCurrentIndex = 0;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    refresh();
                }

                @Override
                public void onInvalidated() {
                    refresh();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        if (mAdapter == null || mAdapter.getCount() == 0) {
            showCurrent();
            return;
        }
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return mCurrentView;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentView == null ? INVALID_POSITION : mCurrentIndex;
    }

    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mCurrentIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        showCurrent();
        if (mViewSwitchListener != null && mCurrentView != null) {
            mViewSwitchListener.onSwitched(mCurrentView, mCurrentIndex);
        }
    }

    private void refresh() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mCurrentIndex = Math.min(mCurrentIndex, mAdapter.getCount() - 1);
        } else {
            mCurrentIndex = 0;
        }
        showCurrent();
    }

    private void showCurrent() {
        removeAllViewsInLayout();
        mCurrentView = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(mCurrentIndex, null, this);
            if (child != null) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, 0, params, true);
                mCurrentView = child;
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = 0;
        int childHeight = 0;
        if (mCurrentView != null) {
            ViewGroup.LayoutParams params = mCurrentView.getLayoutParams();
            int horizontal = getPaddingLeft() + getPaddingRight();
            int vertical = getPaddingTop() + getPaddingBottom();
            mCurrentView.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontal, ViewGroup.LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec, vertical, params.height));
            childWidth = mCurrentView.getMeasuredWidth() + horizontal;
            childHeight = mCurrentView.getMeasuredHeight() + vertical;
        }
        setMeasuredDimension(resolveSize(Math.max(childWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(childHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mCurrentView != null) {
            int l = getPaddingLeft();
            int t = getPaddingTop();
            mCurrentView.layout(l, t, l + mCurrentView.getMeasuredWidth(), t + mCurrentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                }
                break;
            default:
                break;
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                mSwiping = false;
                // Unlike the library's ViewFlow, which scrolls its views along with the finger and
                // animates the settle, nothing moves here until the finger lifts. The view then
                // jumps straight to its neighbour if the drag went past the touch slop and a
                // quarter of the width; on a 1080 px wide view, that means more than 270 px.
                if (Math.abs(dx) > Math.max(mTouchSlop, getWidth() / 4) && mAdapter != null) {
                    int next = mCurrentIndex + (dx < 0 ? 1 : -1);
                    if (next >= 0 && next < mAdapter.getCount()) {
                        setSelection(next);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                return true;
            default:
                return true;
        }
    }
}
