/*
 * Hands a FuncPopupBO list unchanged to PopuGroupAdapter, which builds the rows. The raw List
 * cast, with its warnings suppressed, lets the typed list pass to the parent constructor.
 */
package cn.com.pelrara.mobilepark.home;

import android.content.Context;

import cn.com.pelrara.mobilepark.bo.FuncPopupBO;
import cn.com.pelrara.mobilepark.park.PopuGroupAdapter;

import java.util.List;

/**
 * 首页“更多”弹窗的功能列表：与停车场详情的弹出菜单相同，每行一个图标和功能名称
 */
public class HomePopuGroupAdapter extends PopuGroupAdapter {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public HomePopuGroupAdapter(Context context, List<FuncPopupBO> list) {
        super(context, (List) list);
    }
}
