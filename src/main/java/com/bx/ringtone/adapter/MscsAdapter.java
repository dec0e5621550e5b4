/*
 * Lists Msc songs as numbered rows with the name and the author, and gives alternate rows a
 * background. ArrayAdapter keeps the list; no pictures are loaded.
 */
package com.bx.ringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bx.ringtone.R;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.BaseActivity;
import com.bx.utils.AsyncImageLoader;

import java.util.List;

/**
 * <p>
 * Title: MscsAdapter.java
 * </p>
 * <p>
 * Description：铃声列表Adapter
 * </p>
 */
public class MscsAdapter extends ArrayAdapter {
    private BaseActivity mscListActivity;
    protected LayoutInflater mInflater;
    private static final int mResource = R.layout.msc_msclist_item;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    public MscsAdapter(Context context, List values) {
        super(context, R.layout.msc_msclist_item, values);
        // The context is cast to BaseActivity, so this adapter can only be built from such an
        // activity; any other Context throws ClassCastException here.
        mscListActivity = (BaseActivity) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final Msc msc = (Msc) this.getItem(position);
        view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.msc_msclist_item, parent, false);

        }
        // Every field is set again on each call, so a recycled row carries nothing over from its
        // earlier song.
        String name = msc.getName();
        ((TextView) view.findViewById(R.id.msc_title)).setText(name);
        ((TextView) view.findViewById(R.id.msc_cost_unit)).setText(msc.getAuthor());
        ((TextView) view.findViewById(R.id.msc_order)).setText(position + 1 + "");
        LinearLayout l = (LinearLayout) view.findViewById(R.id.plilaId);
        // Even positions, i.e. the 1st, 3rd, 5th rows, get the list_xml_s background; a recycled
        // row at an odd position loses it.
        if (position % 2 == 0) {
            l.setBackgroundResource(R.drawable.list_xml_s);
        } else {
            l.setBackgroundResource(0);
        }
        return view;
    }
}
