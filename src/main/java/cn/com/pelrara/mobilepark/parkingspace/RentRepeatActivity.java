/*
 * Lets the user pick how a rental repeats and hands the choice back to the caller. Two strings
 * carry the state. repeatStr holds the day codes: "0" for today, weekday numbers joined by commas,
 * or the single codes 8 and 9. repeatShow holds the label shown to the user. initData reads both
 * from the starting intent and highlights the matching row through getPeriodRepeat. Each click
 * clears all highlights with freshView before marking its own row, and the custom row defers to
 * RentRepeatCustomActivity, whose answer arrives in onActivityResult.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.view.ScrollForeverTextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 重复设置
 */
public class RentRepeatActivity extends BaseActivity
	implements
		View.OnClickListener
{
	private static final String TAG = RentRepeatActivity.class.getSimpleName();
	private static final int RC_REPEAT_CUSTOM = 1;
	private String repeatStr = "";
	private String repeatShow = "";
	@BindView(R.id.txt_today)
	TextView txtToday;
	@BindView(R.id.txt_15)
	TextView txt15;
	@BindView(R.id.txt_everyday)
	TextView txtEveryday;
	@BindView(R.id.txt_workday)
	TextView txtWorkday;
	@BindView(R.id.txt_restday)
	TextView txtRestday;
	@BindView(R.id.rl_custom)
	RelativeLayout rlCustom;
	@BindView(R.id.sftv_repeat)
	ScrollForeverTextView sftvRepeat;
	@BindView(R.id.iv_repeat)
	ImageView ivRepeateTo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rent_repeat);
		ButterKnife.bind(this);
		initView();
		initData();
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_repeat));
		initGoBack();

		txtToday.setOnClickListener(this);
		txt15.setOnClickListener(this);
		txtEveryday.setOnClickListener(this);
		txtWorkday.setOnClickListener(this);
		txtRestday.setOnClickListener(this);
		rlCustom.setOnClickListener(this);
	}

	private void initData()
	{
		repeatShow = getIntent().getStringExtra("rentRepeat");
		repeatStr = getIntent().getStringExtra("rentRepeatStr");
		// Without a non-empty code string no row is highlighted, and repeatShow may still be null
		// if the caller sent no label; it is returned as it is unless the user picks something.
		if (repeatStr != null && !repeatStr.equals(""))
		{
			// The type numbers are those of getPeriodRepeat; -1 matches no branch.
			int type = getPeriodRepeat();
			if (type == 0)
				txtToday.setBackgroundColor(Color.parseColor("#EEEEEE"));
			else if (type == 1)
				txt15.setBackgroundColor(Color.parseColor("#EEEEEE"));
			else if (type == 2)
				txtEveryday.setBackgroundColor(Color.parseColor("#EEEEEE"));
			else if (type == 8)
				txtWorkday.setBackgroundColor(Color.parseColor("#EEEEEE"));
			else if (type == 9)
				txtRestday.setBackgroundColor(Color.parseColor("#EEEEEE"));
			else if (type == 3)
			{
				// The custom row swaps its arrow for a day summary from
				// StringUtil.getCustomRepeat, which freshView undoes.
				rlCustom.setBackgroundColor(Color.parseColor("#EEEEEE"));
				ivRepeateTo.setVisibility(View.GONE);
				String customRepeat = StringUtil.getCustomRepeat(repeatStr);
				sftvRepeat.setText(customRepeat);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.txt_today :// 今天
				freshView();
				txtToday.setBackgroundColor(Color.parseColor("#EEEEEE"));
				repeatStr = "0";
				// Today is the only option whose label is a date, formatted yyyy-MM-dd, instead of
				// fixed text.
				repeatShow = StringUtil.formatDate(new Date(), "yyyy-MM-dd");
				break;
			case R.id.txt_15 :// 周一至周五
				freshView();
				txt15.setBackgroundColor(Color.parseColor("#EEEEEE"));
				repeatStr = "1,2,3,4,5";
				repeatShow = "周一至周五";
				break;
			case R.id.txt_everyday :// 每天
				freshView();
				txtEveryday.setBackgroundColor(Color.parseColor("#EEEEEE"));
				repeatStr = "1,2,3,4,5,6,7";
				repeatShow = "每天";
				break;
			case R.id.txt_workday :// 法定工作日
				freshView();
				txtWorkday.setBackgroundColor(Color.parseColor("#EEEEEE"));
				repeatStr = "8";
				repeatShow = "法定工作日";
				break;
			case R.id.txt_restday :// 法定节假日
				freshView();
				txtRestday.setBackgroundColor(Color.parseColor("#EEEEEE"));
				repeatStr = "9";
				repeatShow = "法定节假日";
				break;
			case R.id.rl_custom :// 自定义
				// Highlights are cleared before the custom screen opens, so if it returns without
				// RESULT_OK no row stays marked. repeatStr and repeatShow keep their earlier
				// values and are passed along so the custom screen can start from them.
				freshView();
				intent = new Intent(this, RentRepeatCustomActivity.class);
				intent.putExtra("rentRepeatStr", repeatStr);
				intent.putExtra("rentRepeat", repeatShow);
				startActivityForResult(intent, RC_REPEAT_CUSTOM);
				break;
			default :
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_REPEAT_CUSTOM && resultCode == RESULT_OK)
		{
			// A null or empty "repeatCustom" value leaves repeatShow unchanged and nothing
			// highlighted.
			repeatStr = data.getExtras().getString("repeatCustom");
			if (repeatStr != null && !repeatStr.equals(""))
			{
				String[] r = repeatStr.split(",");
				// A custom pick is relabelled when it matches a preset. Seven codes count as every
				// day, and five codes starting with 1 and ending with 5 count as Monday to Friday;
				// only the first and last of the five are compared. Anything else, such as "2,4",
				// stays custom.
				if (r.length == 7)
				{
					repeatShow = "每天";
					txtEveryday
							.setBackgroundColor(Color.parseColor("#EEEEEE"));
				}
				else if (r.length == 5 && r[0].equals("1")
						&& r[4].equals("5"))
				{
					txt15.setBackgroundColor(Color.parseColor("#EEEEEE"));
					repeatShow = "周一至周五";
				}
				else
				{
					repeatShow = "自定义";
					rlCustom.setBackgroundColor(Color.parseColor("#EEEEEE"));
					ivRepeateTo.setVisibility(View.GONE);
					String customRepeat = StringUtil
							.getCustomRepeat(repeatStr);
					sftvRepeat.setText(customRepeat);
				}
			}
		}
	}

	@Override
	public void goBack(View vBack)
	{
		// The caller always receives RESULT_OK here, with the codes under "repeat" and the label
		// under "repeatShow", even when nothing changed.
		Intent intent = new Intent();
		intent.putExtra("repeat", repeatStr);
		intent.putExtra("repeatShow", repeatShow);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Classifies repeatStr into the row to highlight. It returns -1 for null or empty, the code
	 * itself for a single 0, 8 or 9, and 3 for any other single code. Five codes from 1 to 5
	 * (judged by first and last only) give 1, exactly seven give 2, and any other count gives 3.
	 * For example, "6,7" has two codes and so gives 3.
	 */
	private int getPeriodRepeat()
	{
		int type = -1;
		if (repeatStr == null || repeatStr.equals(""))
			return type;

		String[] r = repeatStr.split(",");
		if (r.length == 1)
		{
			if (r[0].equals("8") || r[0].equals("0") || r[0].equals("9"))
				type = Integer.valueOf(r[0]);
			else
				type = 3;
		}
		else
		{
			if (r.length == 5)
			{
				if (r[0].equals("1") && r[4].equals("5"))
					type = 1;
				else
					type = 3;
			}
			else if (r.length == 7)
			{
				type = 2;
			}
			else
			{
				type = 3;
			}
		}
		return type;
	}

	/**
	 * Returns every row to white, restores the custom arrow and empties the summary, so only the
	 * row set afterwards stands out.
	 */
	private void freshView()
	{
		txtToday.setBackgroundColor(Color.parseColor("#FFFFFF"));
		txt15.setBackgroundColor(Color.parseColor("#FFFFFF"));
		txtEveryday.setBackgroundColor(Color.parseColor("#FFFFFF"));
		txtWorkday.setBackgroundColor(Color.parseColor("#FFFFFF"));
		txtRestday.setBackgroundColor(Color.parseColor("#FFFFFF"));
		rlCustom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		ivRepeateTo.setVisibility(View.VISIBLE);
		sftvRepeat.setText("");
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);          
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);       
    }
    //物理返回键返回事件
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	 	// The back key sends the same result as goBack before finishing; super.onKeyDown still
	 	// runs afterwards, and other keys only get the default handling.
	 	switch (keyCode)
	 	{
			 case KeyEvent.KEYCODE_BACK:
							 Intent intent = new Intent();
							 intent.putExtra("repeat", repeatStr);
							 intent.putExtra("repeatShow", repeatShow);
							 setResult(RESULT_OK, intent);
							 finish();
		 		break;
	 	}
		return super.onKeyDown(keyCode, event);
	}
}
