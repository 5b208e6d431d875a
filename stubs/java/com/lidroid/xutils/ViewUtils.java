/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): inject(Activity) sets
 * each @ViewInject field of the activity (its class and superclasses) to findViewById(id).
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.util.Log;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        for (Class<?> type = activity.getClass(); type != null && type != Activity.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.value()));
                } catch (Exception e) {
                    Log.e(TAG, "inject " + field.getName(), e);
                }
            }
        }
    }
}
