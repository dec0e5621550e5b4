/*
 * Shows a list of Abm albums, one row each with the album name, the singer and a picture fetched
 * through AsyncImageLoader. The adapter keeps a reference to the caller's list, not a copy, so
 * addItem and any change the caller makes to that list appear once notifyDataSetChanged runs.
 * getView inflates msc_abmlist_item only when no recycled row is passed in, then rebinds every
 * field so no earlier album's data stays on a reused row.
 */
package com.bx.ringtone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bx.ringtone.R;
import com.bx.ringtone.mo.Abm;
import com.bx.utils.AsyncImageLoader;

import java.util.List;

/**
 * <p>
 * Title: AbmsAdapter.java
 * </p>
 * <p>
 * Description：专辑列表Adapter
 * </p>
 */
public class AbmsAdapter extends BaseAdapter {
    /**
     * Shared with the constructor's caller; getCount, getItem and addItem all read or change it
     * directly, so it must not be null.
     */
    List<Abm> items;
    protected LayoutInflater mInflater;
    private static final int mResource = R.layout.msc_abmlist_item;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    /**
     * values is a raw List; each element must be an Abm, or the cast in getView fails when that
     * row is drawn.
     */
    public AbmsAdapter(Context context, List values) {
        items = values;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is only the position, so it changes for a row whenever items are inserted before it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the end of the shared list; the list view shows the new row only after
     * notifyDataSetChanged.
     */
    public void addItem(Abm abm) {
        items.add(abm);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final Abm abm = (Abm) this.getItem(position);
        view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.msc_abmlist_item, parent, false);

        }
        String name = abm.getName();
        final String pic = abm.getPic();
        String singer = abm.getSinger();
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ((TextView) view.findViewById(R.id.addr)).setText(singer);
        final ImageView picImg = (ImageView) view.findViewById(R.id.image);
        // The image arrives later through the callback. A recycled row drops its earlier album's
        // picture, and a late load for that album is skipped, as is a null bitmap.
        picImg.setImageDrawable(null);
        // The tag is the picture address this row expects now; the callback below checks it before
        // drawing.
        picImg.setTag(pic);
        asyncImageLoader.loadBitmap(true, pic, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null && pic.equals(picImg.getTag())) {
                    picImg.setImageBitmap(bitmap);
                }
            }
        });
        return view;
    }

}
