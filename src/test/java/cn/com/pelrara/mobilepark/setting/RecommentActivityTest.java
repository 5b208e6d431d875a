/*
 * Two Robolectric tests that need no server. Tapping the link row copies the app's download link
 * to the clipboard and shows a toast. SimpleWebActivity loads the URL given in its contentUrl
 * extra.
 */
package cn.com.pelrara.mobilepark.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.R;

/** Recommend the app (copy its link), and the simple web page. */
@RunWith(RobolectricTestRunner.class)
public class RecommentActivityTest {

    @Test
    public void linkIsCopied() {
        // Neither a login nor the stub server is needed, because the link is copied without any
        // request.
        RecommentActivity activity = Robolectric.buildActivity(RecommentActivity.class).setup().get();
        activity.findViewById(R.id.ll_link).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://android.myapp.com/myapp/detail.htm?apkName=com.pxteche.mobilepark",
                cmb.getText().toString());
    }

    @Test
    public void simpleWebPageLoadsItsUrl() {
        Intent intent = new Intent().putExtra("contentTittle", "版本更新").putExtra("contentUrl", "http://127.0.0.1/update.html");
        SimpleWebActivity activity = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webContent);
        // getLastLoadedUrl only shows that the WebView was asked to load the intent's URL, not
        // that any page was fetched.
        assertEquals("http://127.0.0.1/update.html", shadowOf(web).getLastLoadedUrl());
    }
}
