/*
 * Shows Sig singers as rows with the name and a picture from AsyncImageLoader; the second text
 * line is always set empty. Like the album adapter, it keeps a reference to the caller's list, so
 * addItem and outside changes show after notifyDataSetChanged.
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
import com.bx.ringtone.mo.Sig;
import com.bx.utils.AsyncImageLoader;

import java.util.List;

/**
 * <p>
 * Title: SigsAdapter.java
 * </p>
 */
public class SigsAdapter extends BaseAdapter {
    /**
     * Shared with the constructor's caller; all the count, item and add methods use it directly,
     * so it must not be null and must hold only Sig objects.
     */
    List<Sig> items;
    protected LayoutInflater mInflater;
    private static final int mResource = R.layout.msc_siglist_item;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    public SigsAdapter(Context context, List values) {
        items = values;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Appends to the end of the shared list; call notifyDataSetChanged afterwards to show it.
     */
    public void addItem(Sig sig) {
        items.add(sig);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final Sig sig = (Sig) this.getItem(position);
        view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.msc_siglist_item, parent, false);
        }
        String name = sig.getName();
        final String pic = sig.getPic();
        // Always empty, so the addr line on a recycled row is cleared rather than left with
        // earlier text.
        String introduce = "";
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ((TextView) view.findViewById(R.id.addr)).setText(introduce);
        final ImageView picImg = (ImageView) view.findViewById(R.id.image);
        // The picture loads asynchronously. A recycled row drops its earlier singer's picture, and
        // a late load for that singer is skipped, as is a null bitmap.
        picImg.setImageDrawable(null);
        // Records the picture this row now expects; the callback compares against it.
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
