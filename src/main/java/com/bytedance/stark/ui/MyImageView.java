/*
 * Each call starts one background thread that downloads and decodes the image, then hands the
 * bitmap to the view on the main thread.
 */
package com.bytedance.stark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import qualevio.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Image view that loads its image from a URL off the main thread.
 */
public class MyImageView extends ImageView {
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String url) {
        // An unnamed thread gets a Thread-N name. If calls overlap, the last download to finish
        // sets the image.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream gives null for data it can't decode, which clears the image.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> setImageBitmap(bitmap));
            } catch (IOException e) {
                AppUtil.e("MyImageView", "load failed: " + url);
            }
        }).start();
    }
}
