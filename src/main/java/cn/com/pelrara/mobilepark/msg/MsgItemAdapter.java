/*
 * Binds a list of ServiceItemBO messages to list rows. For each row it shows one of five layout
 * sections, picked by the item's version, then its style, then its type. It fills that section
 * with titles, text, image pagers, two-column grids of rentable spaces and action links. A boolean
 * array, selectResult, holds one checked flag per item by position; it is rebuilt when the data or
 * the delete mode changes, and the checkbox listener, row clicks and the select-all helpers all
 * read or write it. User actions go to one OnUserClickListener as the clicked view plus an integer
 * code, with the related object in the view's tag.
 */
package cn.com.pelrara.mobilepark.msg;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppMsgDetail;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceManualPublishMsg;
import cn.com.pelrara.mobilepark.bo.CarMsg;
import cn.com.pelrara.mobilepark.bo.CheckVisitorMsg;
import cn.com.pelrara.mobilepark.bo.ParkMsg;
import cn.com.pelrara.mobilepark.bo.PatrolProblemMsg;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.ImageLoader;
import cn.com.pelrara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rows are rebuilt from scratch on each bind, since no holder is stored on the view, so every call
 * to getView must reset whatever a recycled row may still show.
 */
public class MsgItemAdapter extends BaseAdapter {
    private Context context;
    private OnUserClickListener onUserClickListener;

    /**
     * Replaced as a whole by the constructor and updateData and may become null; getCount and
     * getItem treat null like an empty list.
     */
    private List<ServiceItemBO> data = new ArrayList<ServiceItemBO>();
    /**
     * Written and read only inside one getView call for style-1 type-5 rows, so its value carries
     * no meaning between calls.
     */
    private boolean bShowCarImg = false;
    //是否显示删除标记
    private boolean isShowDeleteFlag = false;
    //选中状态集合
    private boolean[] selectResult = null;
    /**
     * One listener instance is shared by every row checkbox. It finds its row through the Integer
     * position that getView stores in the checkbox tag, so that tag must be set before the
     * listener is attached and before setChecked runs.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag always holds an Integer here because getView sets it on every bind; a
            // negative position is ignored.
            int pos = (Integer) buttonView.getTag();
            if (pos < 0)
                return;

            // Stores the new state by position, redraws all rows so bound checkboxes match the
            // array, then reports code 2 to the listener with the checkbox. When getView binds a
            // recycled row, this runs with the new position and the value already in the array, so
            // that write changes nothing.
            selectResult[pos] = isChecked;
            notifyDataSetChanged();
            if (onUserClickListener != null) {
                onUserClickListener.onUserClick(buttonView, 2);
            }
        }
    };

    /**
     * 获取选中状态集合
     *
     * @return
     */
    public boolean[] getSelectResult() {
        // Returns the adapter's own array, so callers see later changes and their writes affect it
        // too; it stays null until a non-empty list has been supplied.
        return selectResult;
    }

    /**
     * 判断是否全选
     *
     * @return
     */
    public boolean isSelectAll() {
        // Returns true only if the array exists, is non-empty and every entry is true; a null or
        // empty array counts as not all selected. For example {true, false, true} stops at index 1
        // and gives false.
        boolean bSelectAll = true;
        if (selectResult != null && selectResult.length > 0) {
            boolean isSelectFail = false;
            for (int i = 0; i < selectResult.length; i++) {
                if (!selectResult[i]) {
                    isSelectFail = true;
                    break;
                }
            }
            //如果存在一项没被选中，则非全选
            if (isSelectFail) {
                bSelectAll = false;
            }
        } else {
            bSelectAll = false;
        }

        return bSelectAll;
    }

    /**
     * Returns true at the first true entry; a null or empty array gives false.
     */
    public boolean isHasOneSelected() {
        boolean isHasOneSelected = false;
        if (selectResult != null && selectResult.length > 0) {
            for (int i = 0; i < selectResult.length; i++) {
                if (selectResult[i]) {
                    isHasOneSelected = true;
                    break;
                }
            }
        }

        return isHasOneSelected;
    }

    /**
     * 设置全部选中
     *
     * @param isSelected
     */
    public void setAllSelect(boolean isSelected) {
        // Sets every entry to the same value; with no array nothing is set, but the list is still
        // redrawn.
        if (selectResult != null && selectResult.length > 0) {
            for (int i = 0; i < selectResult.length; i++) {
                selectResult[i] = isSelected;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param data
     */
    public MsgItemAdapter(Context context, List<ServiceItemBO> data) {
        // Sizes selectResult to the list with all entries false; with a null or empty list the
        // array stays null, which the select helpers treat as nothing selected.
        this.context = context;
        this.data = data;
        if (data != null && data.size() > 0) {
            selectResult = new boolean[data.size()];
            for (int i = 0; i < data.size(); i++) {
                selectResult[i] = false;
            }
        }
    }

    /**
     * Drops earlier selections by allocating a fresh all-false array the size of the new list,
     * then redraws. A null or empty list keeps the previous array and only replaces the data.
     */
    public void updateData(List<ServiceItemBO> data) {
        this.data = data;
        if (data != null && data.size() > 0) {
            selectResult = new boolean[this.data.size()];
            for (int i = 0; i < this.data.size(); i++) {
                selectResult[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null silences all
     * reports.
     */
    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }

    /**
     * 显示删除标记
     *
     * @param isShowDeleteFlag
     */
    public void setShowDeleteFlag(boolean isShowDeleteFlag) {
        // With a non-empty list, switching delete mode either way clears every selection, so
        // checks never carry over between one delete session and the next.
        this.isShowDeleteFlag = isShowDeleteFlag;
        if (data != null && data.size() > 0) {
            selectResult = new boolean[this.data.size()];
            for (int i = 0; i < this.data.size(); i++) {
                selectResult[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    private boolean isDataEmpty() {
        // Null and empty lists are handled alike, so getCount gives 0 and getItem gives null for
        // both.
        return (data == null || data.isEmpty()) ? true : false;
    }

    @Override
    public int getCount() {
        // The ListView asks for no rows when this is 0, which keeps getView from indexing an empty
        // list.
        return isDataEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return isDataEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData.
        return position;
    }

    /**
     * Fills one row. It reuses convertView when given, hides all five sections, sets the time and
     * the checkbox, then shows exactly one section: version 1 first, else style 1, else style 3,
     * else type 25, else the catch-all. Last, it tags the row with its item and position and
     * attaches the row click and long-click handlers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isDataEmpty())
            return null;

        ServiceItemBO item = this.data.get(position);
        if (item == null)
            return null;

        // Views are looked up again on every call rather than taken from a stored holder, so the
        // holder objects below exist only for this call.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(this.context).inflate(R.layout.msg_center_item, null);
        TextView tvMsgTime = (TextView) view.findViewById(R.id.msg_item_time);
        CheckBox cbSelectDelete = (CheckBox) view.findViewById(R.id.cb_msg_select);
        LinearLayout llPic = (LinearLayout) view.findViewById(R.id.msg_with_pic_item);
        LinearLayout llPicS = (LinearLayout) view.findViewById(R.id.msg_with_pics_item);
        LinearLayout llNoPic = (LinearLayout) view.findViewById(R.id.msg_without_pic_item);
        LinearLayout llOther = (LinearLayout) view.findViewById(R.id.msg_other_info);
        LinearLayout rl_with_all_item = (LinearLayout) view.findViewById
                (R.id.ll_with_all_item);
        // 初始状态全部不可见
        llPic.setVisibility(View.GONE);
        // A recycled row may still show the section of the item it held before, so all sections
        // are hidden before exactly one is shown again below.
        llPicS.setVisibility(View.GONE);
        llNoPic.setVisibility(View.GONE);
        llOther.setVisibility(View.GONE);
        rl_with_all_item.setVisibility(View.GONE);

        // The message time is shown in the friendly form StringUtil builds from it, whatever
        // section the row uses.
        tvMsgTime.setText(StringUtil.getfriendlyTime(item.getMsgTime()));

        if (isShowDeleteFlag) {
            cbSelectDelete.setVisibility(View.VISIBLE);
        } else {
            cbSelectDelete.setVisibility(View.GONE);
        }
        // The position tag must precede the listener and setChecked, because the shared listener
        // reads it to index selectResult.
        cbSelectDelete.setTag(position);
        cbSelectDelete.setOnCheckedChangeListener(onCheckedChangeListener);
        // Indexes selectResult by position, which relies on the array having been sized from the
        // current list.
        if (selectResult[position]) {
            cbSelectDelete.setChecked(true);
        } else {
            cbSelectDelete.setChecked(false);
        }

        // Version 1 uses the combined section, which can show an image pager, a grid of rentable
        // spaces, an action bar and detail links at once. Version is tested before msgStyle, so
        // style has no effect for these items.
        if (item.getVersion() == 1) {
            rl_with_all_item.setVisibility(View.VISIBLE);
            // Declared final so the page-change listener created below can still reach the dot row
            // after getView returns.
            final ItemViewHolder itemViewHolder = new ItemViewHolder();
            itemViewHolder.tv_with_all_item_title = (TextView) view.findViewById(R.id
                    .tv_with_all_item_title);
            itemViewHolder.tv_all_item_content = (TextView) view.findViewById(R.id
                    .tv_all_item_content);
            itemViewHolder.fl_all_msg_imsg = (FrameLayout) view.findViewById(R.id.fl_all_msg_imsg);
            itemViewHolder.vp_all_pics = (ViewPager) view.findViewById(R.id.vp_all_pics);
            itemViewHolder.ll_all_item_tipsBox = (LinearLayout) view.findViewById(R.id
                    .ll_all_item_tipsBox);
            itemViewHolder.ll_for_parkingspace_public = (LinearLayout) view.findViewById
                    (R.id.ll_for_parkingspace_public);
            itemViewHolder.ll_all_item_lockfun = (LinearLayout) view.findViewById(R.id
                    .ll_all_item_lockfun);
            itemViewHolder.ll_lockcar_info = (LinearLayout) view.findViewById(R.id.ll_lockcar_info);
            itemViewHolder.iv_lock_car = (ImageView) view.findViewById(R.id.iv_lock_car);
            //其它功能
            itemViewHolder.ll_other_fun = (LinearLayout) view.findViewById(R.id.ll_other_fun);
            itemViewHolder.tv_msg_fun = (TextView) view.findViewById(R.id.tv_msg_fun);
            itemViewHolder.ll_urls_content = (LinearLayout) view.findViewById(R.id.ll_urls_content);
            itemViewHolder.tv_with_all_item_title.setText(item.getMsgTitle());
            itemViewHolder.tv_all_item_content.setText(item.getMsgContent());
            // The frame width is the screen width minus getFixPx(context, 52), and its height is
            // that width times getHWScale. For example, a 1080 px screen, a 156 px margin and a
            // scale of 0.5 give a 924 by 462 frame.
            itemViewHolder.fl_all_msg_imsg.setLayoutParams(new LinearLayout.LayoutParams((PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)), (int) (PelraraApplication.getHWScale() * (PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)))));
            if (item.getImgUrl() != null && !item.getImgUrl().equalsIgnoreCase("")) {
                itemViewHolder.fl_all_msg_imsg.setVisibility(View.VISIBLE);
                final String[] imgUrls = item.getImgUrl().split(",");
                List<View> views = new ArrayList<View>();
                // A recycled row keeps the dots of its previous item, so they are cleared before
                // one dot per URL is added.
                itemViewHolder.ll_all_item_tipsBox.removeAllViews();
                if (imgUrls != null) {
                    for (int i = 0; i < imgUrls.length; i++) {
                        if (!imgUrls[i].startsWith("http://") && !imgUrls[i].startsWith("https://")) {
                            imgUrls[i] = SysConfig.getCoreUrl() + imgUrls[i];
                        }
                        // One page view is inflated per URL in the same order, so views.get(i)
                        // pairs with imgUrls[i] inside ImageAdapter.
                        views.add(LayoutInflater.from(context).inflate(R.layout.image_layout,
                                null));

                        // Each URL also gets a dot view with 10 px side margins. The first dot
                        // starts highlighted because the pager opens at page 0.
                        ImageView image = new ImageView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                        image.setLayoutParams(lp);
                        if (i == 0)
                            image.setBackgroundResource(R.drawable.hintimage_hover);
                        else
                            image.setBackgroundResource(R.drawable.hintimage_normal);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                                (layoutParams);
                        param.leftMargin = 10;
                        param.rightMargin = 10;
                        itemViewHolder.ll_all_item_tipsBox.addView(image, param);
                    }
                    // With a single image there is nothing to page between, so the dot row is
                    // hidden.
                    if (imgUrls.length < 2) {
                        itemViewHolder.ll_all_item_tipsBox.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.ll_all_item_tipsBox.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps up to three pages on each side of the current one attached, so their views
                // are not passed to destroyItem while the user swipes nearby.
                itemViewHolder.vp_all_pics.setOffscreenPageLimit(3);
                // Each bind attaches a new adapter and a new page-change listener, replacing the
                // ones left by the row's previous item.
                ImageAdapter adapter = new ImageAdapter(context, imgUrls, views);
                itemViewHolder.vp_all_pics.setAdapter(adapter);
                itemViewHolder.vp_all_pics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Highlights the dot whose index equals the selected page and resets every
                    // other one; this relies on one dot per page in the same order.
                    public void onPageSelected(int arg0) {
                        for (int j = 0; j < itemViewHolder.ll_all_item_tipsBox.getChildCount(); j++) {
                            if (j == arg0) {
                                itemViewHolder.ll_all_item_tipsBox.getChildAt(j).setBackgroundResource(R.drawable.hintimage_hover);
                            } else {
                                itemViewHolder.ll_all_item_tipsBox.getChildAt(j).setBackgroundResource(R.drawable.hintimage_normal);
                            }
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                });
            } else {
                itemViewHolder.fl_all_msg_imsg.setVisibility(View.GONE);
            }
            //公共停车位的显示
            if (item.getMsgType() == 25) {
                // For type 25 the item's JSON object is parsed by json2class. Its rentable spaces
                // are laid out two per inflated row, and the container is emptied first for
                // recycled rows.
                AppParkingSpaceManualPublishMsg spaceMsg = DataAccessFacade.json2class
                        (item.getMsgObject(), AppParkingSpaceManualPublishMsg
                                .class);
                if (spaceMsg != null && spaceMsg.getRentableList() != null && spaceMsg
                        .getRentableList().size() > 0) {
                    itemViewHolder.ll_for_parkingspace_public.setVisibility(View.VISIBLE);
                    itemViewHolder.ll_for_parkingspace_public.removeAllViews();
                    // Row count is half the number of spaces, rounded up: 5 spaces give 5/2 + 1 =
                    // 3 rows, and 4 spaces give 2.
                    int viewCount = spaceMsg.getRentableList().size() % 2 > 0 ?
                            (spaceMsg
                                    .getRentableList().size() / 2 + 1) :
                            spaceMsg.getRentableList().size() / 2;
                    // index walks the space list across rows. It advances once for the left slot
                    // and once more when a right slot exists.
                    int index = 0;
                    for (int i = 0; i < viewCount; i++) {
                        View viewSpaceItem = LayoutInflater.from(this.context).inflate(R
                                .layout.parking_space_select_item, null);
                        LinearLayout ll_space1 = (LinearLayout) viewSpaceItem.findViewById(R.id.ll_space1);
                        LinearLayout ll_space2 = (LinearLayout) viewSpaceItem.findViewById(R.id.ll_space2);
                        TextView tv_space_code1 = (TextView) viewSpaceItem.findViewById
                                (R.id.tv_space_code1);
                        TextView tv_space_code2 = (TextView) viewSpaceItem.findViewById
                                (R.id.tv_space_code2);
                        // The space object goes in the slot's tag, so the listener that receives
                        // code 1 can tell which space was tapped.
                        ll_space1.setTag(spaceMsg.getRentableList().get(index));
                        //给每个停车位添加监听
                        ll_space1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (onUserClickListener != null) {
                                    onUserClickListener.onUserClick(view, 1);
                                }
                            }
                        });
                        tv_space_code1.setText(((RentableParkingSpace) spaceMsg.getRentableList().get(index))
                                .getParkingSpaceCode());
                        index++;
                        // With an odd count the last row has no right-hand space and hides its
                        // right slot; with 5 spaces, row 3 shows only index 4.
                        if (index < spaceMsg.getRentableList().size()) {
                            ll_space2.setVisibility(View.VISIBLE);
                            ll_space2.setTag(spaceMsg.getRentableList().get(index));
                            //给每个停车位添加监听
                            ll_space2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (onUserClickListener != null) {
                                        onUserClickListener.onUserClick(view, 1);
                                    }
                                }
                            });
                            tv_space_code2.setText(((RentableParkingSpace) spaceMsg.getRentableList().get(index))
                                    .getParkingSpaceCode());
                            index++;
                        } else {
                            ll_space2.setVisibility(View.GONE);
                        }
                        //动态添加显示
                        itemViewHolder.ll_for_parkingspace_public.addView(viewSpaceItem);
                    }
                } else {
                    itemViewHolder.ll_for_parkingspace_public.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.ll_for_parkingspace_public.setVisibility(View.GONE);
            }

            // For type 5 the action bar starts hidden and shows the lock icon. It is shown for the
            // first of the signed-in user's cars whose plate matches the message's plate, ignoring
            // case, and whose park ID is above 0 and equal to the message's, provided the
            // message's source type is 0 and its type is 1.
            if (item.getMsgType() == 5) {
                itemViewHolder.ll_all_item_lockfun.setVisibility(View.GONE);
                itemViewHolder.iv_lock_car.setImageResource(R.drawable.lock_car);
                CarMsg carMsg = DataAccessFacade.json2class(item.getMsgObject(), CarMsg.class);
                List<AppCar> carList = UserConfig.getUser().getCars();
                if (carList != null && carList.size() > 0) {
                    for (int j = 0; j < carList.size(); j++) {
                        if (carMsg.getPlate().equalsIgnoreCase(carList.get(j).getPlateNo()) && carList
                                .get(j).getParkID() > 0 && carMsg.getParkID() == carList.get
                                (j).getParkID() && carMsg.getMessageSourceType() == 0
                                && carMsg.getType() == 1) {
                            itemViewHolder.ll_all_item_lockfun.setVisibility(View.VISIBLE);
                            // The parsed CarMsg rides in the tag, and a tap reports code 3.
                            itemViewHolder.ll_lockcar_info.setTag(carMsg);
                            itemViewHolder.ll_lockcar_info.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (onUserClickListener != null) {
                                        onUserClickListener.onUserClick(view, 3);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
            //访客查验的显示
            if (item.getMsgType() == 44) {
                // Type 44 reuses the same action bar with the visitor icon and always shows it.
                // The bar is tagged with the parsed CheckVisitorMsg, and a tap reports code 16.
                itemViewHolder.ll_all_item_lockfun.setVisibility(View.GONE);
                itemViewHolder.iv_lock_car.setImageResource(R.drawable.nav_visitor);
                CheckVisitorMsg checkMsg = DataAccessFacade.json2class(item.getMsgObject(), CheckVisitorMsg.class);
                itemViewHolder.ll_all_item_lockfun.setVisibility(View.VISIBLE);
                itemViewHolder.ll_lockcar_info.setTag(checkMsg);
                itemViewHolder.ll_lockcar_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onUserClickListener != null) {
                            onUserClickListener.onUserClick(view, 16);
                        }
                    }
                });
            } else if (item.getMsgType() != 5) {
                // Type 5 set the bar's visibility above, so only other types hide it here;
                // otherwise a recycled row could keep the bar from its previous item.
                itemViewHolder.ll_all_item_lockfun.setVisibility(View.GONE);
            }

    		/*
             * 其它功能
    		 */
            if (item.getMsgDetails() != null && item.getMsgDetails().size() > 0) {
                // Each detail entry gets its own inflated link row, showing its title and tagged
                // with its AppMsgDetail; a tap reports code 14. The container is emptied first for
                // recycled rows.
                itemViewHolder.ll_urls_content.setVisibility(View.VISIBLE);
                itemViewHolder.ll_urls_content.removeAllViews();
                for (int i = 0; i < item.getMsgDetails().size(); i++) {
                    View viewSpaceItem = LayoutInflater.from(this.context).inflate(R
                            .layout.msg_url_detail_item, null);

                    TextView tv_msg_url_fun = (TextView) viewSpaceItem.findViewById(R.id
                            .tv_msg_url_fun);
                    tv_msg_url_fun.setText(((AppMsgDetail) item.getMsgDetails().get(i)).getTitle());
                    viewSpaceItem.setTag(item.getMsgDetails().get(i));
                    viewSpaceItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onUserClickListener != null) {
                                onUserClickListener.onUserClick(view, 14);
                            }
                        }
                    });
                    itemViewHolder.ll_urls_content.addView(viewSpaceItem);
                }
            } else {
                itemViewHolder.ll_urls_content.setVisibility(View.GONE);
            }


        } else if (item.getMsgStyle() == 1) {
            // Single-picture section. The detail row and the button are hidden first, and only
            // types 2 and 5 change the picture or the detail row.
            llPic.setVisibility(View.VISIBLE);
            // 放消息的数据类型为带图片的消息格式
            ViewHolderPic holderPic = new ViewHolderPic();
            holderPic.tvButton = (TextView) view.findViewById(R.id.tv_button);

            holderPic.msgTittle = (TextView) view.findViewById(R.id.msg_with_pic_item_title);
            holderPic.image = (ImageView) view.findViewById(R.id.msg_with_pic_item_image);
            holderPic.msgContent = (TextView) view.findViewById(R.id.msg_with_pic_item_content);
            holderPic.llDetail = (LinearLayout) view.findViewById(R.id.ll_msg_detail);

            holderPic.msgTittle.setText(item.getMsgTitle());
            holderPic.msgContent.setText(item.getMsgContent());
            holderPic.llDetail.setVisibility(View.GONE);
            holderPic.tvButton.setVisibility(View.GONE);
            // Type 2 sizes the picture like the pager frames and parses a ParkMsg. When that
            // message has no image URL, the default park drawable is shown.
            if (item.getMsgType() == 2) {
                holderPic.image.setVisibility(View.VISIBLE);
                holderPic.image.setLayoutParams(new LinearLayout.LayoutParams((PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)), (int) (PelraraApplication.getHWScale() * (PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)))));
                ParkMsg parkMsg = DataAccessFacade.json2class(item.getMsgObject(), ParkMsg.class);
                if (parkMsg != null && parkMsg.getImgUrl() != null && !"".equals(parkMsg.getImgUrl())) {
                    if (parkMsg.getImgUrl().startsWith("http://") || parkMsg.getImgUrl()
                            .startsWith("https://")) {
                        String fileName = parkMsg.getImgUrl().substring(7);
                        fileName = fileName.substring(fileName.indexOf("/"));
                        ImageLoader.getInstance().load(holderPic.image, R.drawable.park_img_default,
                                parkMsg
                                        .getImgUrl(), PelraraApplication.getRootPath() + fileName);
                    } else {
                        // A relative URL is expanded by getImageFullPath for download and cached
                        // under the root path plus the relative path as given.
                        ImageLoader.getInstance().load(holderPic.image, R.drawable.park_img_default,
                                PelraraApplication.getImageFullPath(parkMsg.getImgUrl()), PelraraApplication.getRootPath
                                        () + parkMsg
                                        .getImgUrl());
                    }
                } else {
                    holderPic.image.setImageResource(R.drawable.park_img_default);
                }
                // The detail row was hidden above and is shown only when the ParkMsg has a
                // non-empty detail URL.
                if (parkMsg != null && parkMsg.getDetailUrl() != null && !"".equals(parkMsg
                        .getDetailUrl())) {
                    holderPic.llDetail.setVisibility(View.VISIBLE);
                }
            }
            else if (item.getMsgType() == 5) {
                CarMsg carMsg = DataAccessFacade.json2class(item.getMsgObject(), CarMsg.class);
                // The picture is shown only when BitUtils.getBitValue returns 1 for index 1 or
                // index 2 of the car state; otherwise it is hidden.
                if (BitUtils.getBitValue(carMsg.getCarState(), 1) == 1 || BitUtils
                        .getBitValue(carMsg.getCarState(), 2) == 1) {
                    bShowCarImg = true;
                } else {
                    bShowCarImg = false;
                }
                if (bShowCarImg) {
                    holderPic.image.setVisibility(View.VISIBLE);
                    holderPic.image.setLayoutParams(new LinearLayout.LayoutParams((PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)), (int) (PelraraApplication.getHWScale() * (PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)))));
                    if (item.getImgUrl() != null && !"".equals(item.getImgUrl())) {
                        // The download is cached at the root path plus
                        // /carmsg/parkID/recordID.jpg, so park 3 with record 17 is cached at root
                        // + /carmsg/3/17.jpg.
                        ImageLoader.getInstance().load(holderPic.image, R.drawable.img_no, item
                                        .getImgUrl(), PelraraApplication.getRootPath() + "/carmsg/" +
                                        carMsg
                                                .getParkID() + "/" + carMsg.getRecordID() +
                                        ".jpg");
                    } else {
                        holderPic.image.setImageResource(R.drawable.img_no);
                    }
                } else {
                    holderPic.image.setVisibility(View.GONE);
                }

            }
        } else if (item.getMsgStyle() == 3) {
            // Multi-picture section. Its URLs come from the parsed PatrolProblemMsg rather than
            // from the item, and its pager, dots and page listener are built the same way as in
            // the version-1 section.
            llPicS.setVisibility(View.VISIBLE);
            // 放消息的数据类型为带多张图片的消息格式
            final ViewHolderPics holderPics = new ViewHolderPics();
            holderPics.msgTitle = (TextView) view.findViewById(R.id.msg_with_pics_item_title);
            holderPics.msgContent = (TextView) view.findViewById(R.id.msg_with_pics_item_content);
            holderPics.llDetail = (LinearLayout) view.findViewById(R.id.ll_msg_pics_detail);
            holderPics.fl_msg_imgs = (FrameLayout) view.findViewById(R.id.fl_msg_imsg);
            holderPics.fl_msg_imgs.setLayoutParams(new LinearLayout.LayoutParams((PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)), (int) (PelraraApplication.getHWScale() * (PelraraApplication.getScreenWidth(context) - PelraraApplication.getFixPx(context, 52)))));
            holderPics.vp_pics = (ViewPager) view.findViewById(R.id.vp_pics);
            holderPics.ll_tipsBox = (LinearLayout) view.findViewById(R.id.ll_tipsBox);
            holderPics.msgTitle.setText(item.getMsgTitle());
            holderPics.msgContent.setText(item.getMsgContent());
            PatrolProblemMsg patrolProMsg = DataAccessFacade.json2class(item.getMsgObject(), PatrolProblemMsg.class);
            // When the message cannot be parsed or has no URLs, the whole picture frame is hidden.
            if (patrolProMsg != null && patrolProMsg.getImageURLs() != null
                    && !patrolProMsg.getImageURLs().equalsIgnoreCase("")) {
                holderPics.fl_msg_imgs.setVisibility(View.VISIBLE);
                final String[] imgUrls = patrolProMsg.getImageURLs().split(",");
                List<View> views = new ArrayList<View>();
                holderPics.ll_tipsBox.removeAllViews();
                if (imgUrls != null) {
                    for (int i = 0; i < imgUrls.length; i++) {
                        if (!imgUrls[i].startsWith("http://") && !imgUrls[i].startsWith("https://")) {
                            imgUrls[i] = SysConfig.getCoreUrl() + imgUrls[i];
                        }
                        views.add(LayoutInflater.from(context).inflate(R.layout.image_layout,
                                null));

                        ImageView image = new ImageView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                        image.setLayoutParams(lp);
                        if (i == 0)
                            image.setBackgroundResource(R.drawable.hintimage_hover);
                        else
                            image.setBackgroundResource(R.drawable.hintimage_normal);

                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                                (layoutParams);
                        param.leftMargin = 10;
                        param.rightMargin = 10;
                        holderPics.ll_tipsBox.addView(image, param);
                    }
                    if (imgUrls.length < 2) {
                        holderPics.ll_tipsBox.setVisibility(View.GONE);
                    } else {
                        holderPics.ll_tipsBox.setVisibility(View.VISIBLE);
                    }
                }
                holderPics.vp_pics.setOffscreenPageLimit(3);
                ImageAdapter adapter = new ImageAdapter(context, imgUrls, views);
                holderPics.vp_pics.setAdapter(adapter);
                holderPics.vp_pics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageSelected(int arg0) {
                        for (int j = 0; j < holderPics.ll_tipsBox.getChildCount(); j++) {
                            if (j == arg0) {
                                holderPics.ll_tipsBox.getChildAt(j).setBackgroundResource(R.drawable.hintimage_hover);
                            } else {
                                holderPics.ll_tipsBox.getChildAt(j).setBackgroundResource(R.drawable.hintimage_normal);
                            }
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                });
            } else {
                holderPics.fl_msg_imgs.setVisibility(View.GONE);
            }
        } else if (item.getMsgType() == 25) {
            // Reached only for type-25 items that are neither version 1 nor style 1 or 3. Their
            // spaces use the same two-per-row layout, placed inside the no-picture section's
            // detail container.
            llNoPic.setVisibility(View.VISIBLE);
            // 放消息的数据类型为不带图片的消息格式
            ViewHolderNoPic holderNoPic = new ViewHolderNoPic();
            holderNoPic.msgTitle = (TextView) view.findViewById(R.id.msg_without_pic_item_title);
            holderNoPic.msgContent = (TextView) view.findViewById(R.id
                    .msg_without_pic_item_content);
            holderNoPic.llDetail = (LinearLayout) view.findViewById(R.id.ll_msg_without_detail);
            AppParkingSpaceManualPublishMsg spaceMsg = DataAccessFacade.json2class(item
                            .getMsgObject(),
                    AppParkingSpaceManualPublishMsg.class);
            if (spaceMsg != null && spaceMsg.getRentableList() != null && spaceMsg
                    .getRentableList().size() > 0) {
                holderNoPic.llDetail.setVisibility(View.VISIBLE);
                holderNoPic.llDetail.removeAllViews();
                int viewCount = spaceMsg.getRentableList().size() % 2 > 0 ? (spaceMsg
                        .getRentableList().size() / 2 + 1) :
                        spaceMsg.getRentableList().size() / 2;
                int index = 0;
                for (int i = 0; i < viewCount; i++) {
                    View viewSpaceItem = LayoutInflater.from(this.context).inflate(R.layout
                            .parking_space_select_item, null);
                    LinearLayout ll_space1 = (LinearLayout) viewSpaceItem.findViewById(R.id.ll_space1);
                    LinearLayout ll_space2 = (LinearLayout) viewSpaceItem.findViewById(R.id.ll_space2);
                    TextView tv_space_code1 = (TextView) viewSpaceItem.findViewById(R.id
                            .tv_space_code1);
                    TextView tv_space_code2 = (TextView) viewSpaceItem.findViewById(R.id
                            .tv_space_code2);
                    ll_space1.setTag(spaceMsg.getRentableList().get(index));
                    //给每个停车位添加监听
                    ll_space1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (onUserClickListener != null) {
                                onUserClickListener.onUserClick(view, 1);
                            }
                        }
                    });
                    tv_space_code1.setText(((RentableParkingSpace) spaceMsg.getRentableList().get(index))
                            .getParkingSpaceCode());
                    index++;
                    if (index < spaceMsg.getRentableList().size()) {
                        ll_space2.setVisibility(View.VISIBLE);
                        ll_space2.setTag(spaceMsg.getRentableList().get(index));
                        //给每个停车位添加监听
                        ll_space2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (onUserClickListener != null) {
                                    onUserClickListener.onUserClick(view, 1);
                                }
                            }
                        });
                        tv_space_code2.setText(((RentableParkingSpace) spaceMsg.getRentableList().get(index))
                                .getParkingSpaceCode());
                        index++;
                    } else {
                        ll_space2.setVisibility(View.GONE);
                    }
                    //动态添加显示
                    holderNoPic.llDetail.addView(viewSpaceItem);
                }
            } else {
                holderNoPic.llDetail.setVisibility(View.GONE);
            }

            holderNoPic.msgTitle.setText(item.getMsgTitle());
            holderNoPic.msgContent.setText(item.getMsgContent());
        } else {
            // Catch-all section. The button bar is hidden first, and only type 5 can show it
            // again.
            llOther.setVisibility(View.VISIBLE);
            // 放消息的数据类型为其它格式
            ViewHolderNoPic holderOther = new ViewHolderNoPic();
            holderOther.msgTitle = (TextView) view.findViewById(R.id.msg_other_info_title);
            holderOther.msgContent = (TextView) view.findViewById(R.id
                    .msg_other_info_content);
            holderOther.llDetail = (LinearLayout) view.findViewById(R.id.ll_msg_ohter);
            holderOther.tvMsgOther = (TextView) view.findViewById(R.id.tv_msg_other);
            holderOther.llButton = (LinearLayout) view.findViewById(R.id.ll_button_other_info);
            holderOther.llButton.setVisibility(View.GONE);
            if (item.getMsgType() == 2) {
                ParkMsg parkMsg = DataAccessFacade.json2class(item.getMsgObject(), ParkMsg.class);
                // A type 38 or 39 bind saves the label's first text in its tag before replacing
                // it. When a recycled row now shows type 2, that saved text is restored and the
                // click handler and tag left on the detail row are removed.
                if (holderOther.tvMsgOther.getTag() != null) {
                    holderOther.tvMsgOther.setText((CharSequence) holderOther.tvMsgOther.getTag());
                }
                holderOther.llDetail.setTag(null);
                holderOther.llDetail.setOnClickListener(null);
                holderOther.llDetail.setClickable(false);
                if (parkMsg != null && parkMsg.getDetailUrl() != null && !"".equals(parkMsg
                        .getDetailUrl())) {
                    holderOther.llDetail.setVisibility(View.VISIBLE);
                } else {
                    holderOther.llDetail.setVisibility(View.GONE);
                }
            }
            else if (item.getMsgType() == 38 || item.getMsgType()
                    == 39) {
                // For types 38 and 39 the label's original text is saved only once, so a later
                // restore gets the layout's own text and not the prompt. The CarMsg is tagged on
                // the detail row, and a tap reports code 13.
                CarMsg carMsg = DataAccessFacade.json2class(item.getMsgObject(), CarMsg.class);
                if (carMsg != null) {
                    holderOther.llDetail.setVisibility(View.VISIBLE);
                    if (holderOther.tvMsgOther.getTag() == null) {
                        holderOther.tvMsgOther.setTag(holderOther.tvMsgOther.getText());
                    }
                    holderOther.tvMsgOther.setText("点击投诉");
                    holderOther.llDetail.setTag(carMsg);
                    holderOther.llDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onUserClickListener != null) {
                                onUserClickListener.onUserClick(view, 13);
                            }
                        }
                    });
                }
            }
            else if (item.getMsgType() == 5) {
                // Uses the same plate and park matching as the version-1 type-5 case, but a match
                // here shows the button bar, whose tap reports code 3.
                holderOther.llDetail.setVisibility(View.GONE);
                holderOther.llButton.setVisibility(View.GONE);
                CarMsg carMsg = DataAccessFacade.json2class(item.getMsgObject(), CarMsg.class);
                List<AppCar> carList = UserConfig.getUser().getCars();
                if (carList != null && carList.size() > 0) {
                    for (int i = 0; i < carList.size(); i++) {
                        if (carMsg.getPlate().equalsIgnoreCase(carList.get(i).getPlateNo()) && carList
                                .get(i).getParkID() > 0 && carMsg.getParkID() == carList.get(i)
                                .getParkID()
                                && carMsg.getMessageSourceType() == 0
                                && carMsg.getType() == 1) {
                            holderOther.llButton.setVisibility(View.VISIBLE);
                            holderOther.llButton.setTag(carMsg);
                            holderOther.llButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (onUserClickListener != null) {
                                        onUserClickListener.onUserClick(view, 3);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            } else {
                // Every other type hides the detail row so a recycled row does not keep it.
                holderOther.llDetail.setVisibility(View.GONE);
            }
            holderOther.msgTitle.setText(item.getMsgTitle());
            holderOther.msgContent.setText(item.getMsgContent());
        }
        //将对象设置在Tag上
        view.setTag(R.string.secondparm, item);
        // The item and the position are stored under separate tag keys. The position is read back
        // below to index selectResult, and the item lets the host find the message from the row
        // view it receives.
        view.setTag(R.id.tag_third, position);
        // In delete mode a long press toggles this row's checkbox, which goes through the shared
        // listener to update selectResult and report code 2; outside delete mode it reports code
        // 20. Returning true consumes the press, so no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (isShowDeleteFlag) {
                    int index = (Integer) view.getTag(R.id.tag_third);
                    CheckBox cbSelect = (CheckBox) view.findViewById(R.id.cb_msg_select);
                    cbSelect.setChecked(!selectResult[index]);
                } else {
                    if (onUserClickListener != null) {
                        onUserClickListener.onUserClick(view, 20);
                    }
                }
                return true;
            }
        });
        // In delete mode a tap toggles the checkbox just like a long press; otherwise it reports
        // code 21 with the row view, whose tags carry the item and the position.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isShowDeleteFlag) {
                    int index = (Integer) view.getTag(R.id.tag_third);
                    CheckBox cbSelect = (CheckBox) view.findViewById(R.id.cb_msg_select);
                    cbSelect.setChecked(!selectResult[index]);
                } else {
                    if (onUserClickListener != null) {
                        onUserClickListener.onUserClick(view, 21);
                    }
                }

            }
        });
        return view;
    }

    /**
     * Groups the style-1 look-ups for a single getView call; it is not kept on the row.
     */
    static class ViewHolderPic {

        TextView msgTime;
        ImageView image;
        TextView msgTittle;
        TextView msgContent;
        RadioButton rb_msg_select;
        LinearLayout llDetail;
        TextView tvButton;
    }

    /**
     * Groups the version-1 look-ups for a single bind; the page-change listener keeps a reference
     * to it after getView returns.
     */
    static class ItemViewHolder {

        TextView tv_with_all_item_title;
        TextView tv_all_item_content;
        FrameLayout fl_all_msg_imsg;
        ViewPager vp_all_pics;
        LinearLayout ll_all_item_tipsBox;
        LinearLayout ll_for_parkingspace_public;
        LinearLayout ll_all_item_lockfun;
        LinearLayout ll_lockcar_info;
        ImageView iv_lock_car;
        LinearLayout ll_other_fun;
        TextView tv_msg_fun;
        LinearLayout ll_urls_content;


    }

    /**
     * Groups the style-3 look-ups; the page-change listener keeps a reference to it after getView
     * returns.
     */
    static class ViewHolderPics {

        TextView msgTime;

        TextView msgTitle;
        TextView msgContent;
        RadioButton rb_msg_select;
        LinearLayout llDetail;
        FrameLayout fl_msg_imgs;
        ViewPager vp_pics;
        LinearLayout ll_tipsBox;
    }

    /**
     * Shared by the type-25 section and the catch-all section; only the catch-all fills tvMsgOther
     * and llButton.
     */
    static class ViewHolderNoPic {

        TextView msgTime;

        TextView msgTitle;
        TextView msgContent;
        RadioButton rb_msg_select;
        LinearLayout llDetail;
        TextView tvMsgOther;
        LinearLayout llButton;

    }

    /**
     * 图片浏览的内容
     */
    class ImageAdapter extends PagerAdapter {

        /**
         * Serves one pre-inflated page per URL to a row's image pager and starts each image
         * download into a local cache file.
         */
        private Context ctx;
        /**
         * Parallel to views: page i shows views.get(i) loaded from imageUrls[i], so both must have
         * the same length and order.
         */
        private String[] imageUrls;
        private List<View> views;

        public ImageAdapter(Context ctx, String[] imageUrls, List<View> views) {
            this.ctx = ctx;
            this.imageUrls = imageUrls;
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null URL array gives an empty pager.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, which instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the same pre-inflated view be added again when the page comes
            // back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null URL produces no page object for that position.
            if (imageUrls == null || imageUrls[position] == null) {
                return null;
            }

            // Reuses the view inflated for this position in getView instead of inflating a new
            // one, so returning pages keep their image view.
            View view = views.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.iv_pic);

            // An empty URL shows the placeholder drawable and starts no download.
            if (imageUrls[position] == null || "".equals(imageUrls[position])) {
                image.setImageResource(R.drawable.img_no);
            } else {
                String fileName = "temp" + new Random(10).nextInt() + ".jpg";
                int pos = imageUrls[position].lastIndexOf("/");
                if (pos != -1) {
                    fileName = imageUrls[position].substring(pos + 1);
                }
                ImageLoader.getInstance().load(image, R.drawable.img_no, imageUrls[position],
                        PelraraApplication.getRootPath() + "/patrolproblemmsg/" + fileName);
            }

            // The view is added at index 0 of the pager container and returned as the key that
            // isViewFromObject compares against.
            container.addView(view, 0);
            return view;
        }

    }
}
