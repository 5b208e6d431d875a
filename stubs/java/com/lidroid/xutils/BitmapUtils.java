/*
 * Small working replacement of xUtils' BitmapUtils (xUtils is served by no registry): loads an image
 * from a URL into an ImageView off the main thread. Only the members the app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
    }

    /** No cache is kept, so there is nothing to clear. */
    public void clearCache() {
    }

    public void display(final ImageView container, final String uri) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(uri).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                container.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the image stays as it was
                }
            }
        }.start();
    }
}
