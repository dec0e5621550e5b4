/*
 * Gives a Gallery one full-size image per entry, where each entry is a string map and its
 * "big_pic" value is the address handed to AsyncImageLoader. Each getView call makes a new
 * ImageView and fills it when the bitmap arrives.
 */
package com.bx.ringtone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bx.utils.AsyncImageLoader;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: BarAdapter.java
 * </p>
 * <p>
 * Description：Bar布局
 * </p>
 */
public class BarAdapter extends BaseAdapter {
    /**
     * Each entry maps field names to strings; only "big_pic" is read.
     */
    List<Map<String, String>> items;
    private Context mContext;

    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    public BarAdapter(Context context, List values) {
        items = values;
        mContext = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored and a new ImageView is made each time, so the view is never bound to
     * two entries and the callback needs no tag check.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, String> bar = (Map<String, String>) this.getItem(position);
        final ImageView view = new ImageView(mContext);
        String imgPath = bar.get("big_pic");
        asyncImageLoader.loadBitmap(true, imgPath, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });

        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Gallery.LayoutParams matches the Gallery parent; with FIT_XY above, the image is
        // stretched to fill the whole slot, ignoring its aspect ratio.
        view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        return view;
    }

}
