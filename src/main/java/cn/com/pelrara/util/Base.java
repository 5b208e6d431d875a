/*
 * Gives code without a Context access to resources through the application instance.
 */
package cn.com.pelrara.util;

import android.content.res.Resources;

import cn.com.pelrara.mobilepark.PelraraApplication;

/**
 * 应用级的公共取值
 */
public class Base {

	public static Resources getResources() {
		return PelraraApplication.getInstance().getResources();
	}
}
