/*
 * Glide loads logoUrl into the ImageView asynchronously, with the request tied to the given
 * context. The name text is set at once, before the image arrives.
 */
package com.common.module.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class FileUtils {

    public static void loadImageFromPath(ImageView imageView, String logoUrl, String appName, TextView textView, Context context) {
        Glide.with(context).load(logoUrl).into(imageView);
        textView.setText(appName);
    }
}
