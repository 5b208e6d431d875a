/*
 * Base for paged list screens. The subclass calls initList once with an XListView, the no-network
 * and no-data views and a row layout, then implements query to fetch a page from an offset. Its
 * network code must end each query with onPage, pageError or pageNoNet; each of these runs
 * stopQuery to hide the progress dialog and stop the pull animations. Rows come from items through
 * the inner adapter, which stores each item in its row's tag so a click finds the item without
 * relying on the position.
 */
package cn.com.pelrara.mobilepark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表界面：XListView 下拉刷新、上拉加载（每页 PAGENUM 条）；无网络且无数据时显示无网络提示（点击重新查询），
 * 查询结果为空时显示无数据提示
 */
public abstract class BasePageListActivity<T> extends BaseActivity implements View.OnClickListener {
    /**
     * Page size: onPage turns pull-to-load-more on only when a page returns at least this many
     * rows, and takes a shorter page as the last one.
     */
    public static final int PAGENUM = 15;

    /**
     * All rows loaded so far, in order; its size is the offset of the next page.
     */
    protected List<T> items = new ArrayList<T>();
    private XListView xlv;
    private View llNoNet;
    private View llNoData;
    private int itemLayout;
    private BaseAdapter adapter;

    /** 查询从 offset 起的一页，结果交给 onPage，出错交给 pageError，无网络交给 pageNoNet */
    protected abstract void query(int offset);

    /** 把一条数据显示到列表行 */
    protected abstract void bindItem(View convertView, T item);

    /** 点击列表中的一条 */
    protected abstract void onItemClick(T item);

    /**
     * 绑定列表和提示控件，并开始查询第一页
     */
    protected void initList(XListView xlv, View llNoNet, View llNoData, int itemLayout) {
        this.xlv = xlv;
        this.llNoNet = llNoNet;
        this.llNoData = llNoData;
        this.itemLayout = itemLayout;
        // pd is created here, so stopQuery and the no-network retry depend on initList having run
        // first.
        pd = new CustomProgressDialog(this);
        llNoNet.setOnClickListener(this);
        adapter = new PageAdapter();
        xlv.setAdapter(adapter);
        xlv.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives.
        xlv.setPullLoadEnable(false);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                query(0);
            }

            @Override
            public void onLoadMore() {
                // Example: after two pages of 15 rows, load-more asks for offset 30.
                query(items.size());
            }
        });
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item that PageAdapter.getView stored instead of using the position;
                // views not built by PageAdapter carry no such tag, give null and are ignored.
                T item = (T) view.getTag(R.string.secondparm);
                if (item != null) {
                    BasePageListActivity.this.onItemClick(item);
                }
            }
        });
        pd.show(getResources().getString(R.string.pd_query));
        query(0);
    }

    @Override
    public void onClick(View v) {
        // Tapping the no-network view retries from the first page, with the progress dialog shown
        // again.
        if (v == llNoNet) {
            pd.show(getResources().getString(R.string.pd_query));
            query(0);
        }
    }

    /** 查询结束：隐藏进度、停止刷新和加载 */
    protected void stopQuery() {
        pd.hide();
        xlv.stopRefresh();
        xlv.stopLoadMore();
    }

    /** 收到从 offset 起的一页（可为 null） */
    protected void onPage(int offset, List<T> list) {
        stopQuery();
        llNoNet.setVisibility(View.GONE);
        // Offset 0 is a fresh load (the first load, pull-to-refresh or a retry), so earlier rows
        // are dropped; any other offset appends.
        if (offset == 0) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        // Example: a page of 15 rows keeps load-more on; 9 rows, an empty list or null turns it
        // off.
        xlv.setPullLoadEnable(list != null && list.size() >= PAGENUM);
        adapter.notifyDataSetChanged();
        // Decided by all rows loaded, not by this page alone, so an empty later page leaves the
        // list visible.
        llNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected NetUtil.NetListenerError pageError = new NetUtil.NetListenerError() {
        @Override
        public void onErrorResponse(String s) {
            // Rows already loaded stay on screen; only the toast reports the failure.
            stopQuery();
            showToast("连接超时，请稍后重试");
        }
    };

    protected OnNetCheckListener pageNoNet = new OnNetCheckListener() {
        @Override
        public void netCheckER() {
            stopQuery();
            // The no-network view covers only an empty list; when rows are already shown, the
            // failure just stops the animations.
            if (items.isEmpty()) {
                llNoNet.setVisibility(View.VISIBLE);
            }
        }
    };

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated from itemLayout only when no recycled view is given, so bindItem must
                // set every field or a recycled row keeps showing its previous item.
                convertView = LayoutInflater.from(BasePageListActivity.this).inflate(itemLayout, parent, false);
            }
            T item = items.get(position);
            bindItem(convertView, item);
            convertView.setTag(R.string.secondparm, item);
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        // The analytics page end is recorded under the concrete subclass's simple name, matching
        // onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // pd is null if initList never ran; dismissing it here keeps the dialog window from
        // outliving the screen.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
