/*
 * Shows Category rows with name and intro text and an icon chosen in two steps. A bundled drawable
 * is tried first, and if the category has a non-empty picture address, the downloaded bitmap
 * replaces it once loaded. ArrayAdapter keeps the list and supplies the count and items; only
 * getView is overridden.
 */
package com.bx.ringtone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bx.ringtone.R;
import com.bx.ringtone.mo.Category;
import com.bx.utils.AsyncImageLoader;

import java.util.List;

/**
 * <p>
 * Title: CategoryAdapter.java
 * </p>
 * <p>
 * Description：分类Adapter
 * </p>
 */
public class CategoryAdapter extends ArrayAdapter<List> {
    protected LayoutInflater mInflater;
    private static final int mResource = R.layout.msc_category_item;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    public CategoryAdapter(Context context, List values) {
        // ArrayAdapter keeps values and serves getCount and getItem from it; each element must be
        // a Category, since getView casts through Object.
        super(context, R.layout.msc_category_item, values);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final Category category = (Category) (Object) this.getItem(position);
        view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.msc_category_item, parent, false);

        }
        String name = category.getName();
        String intr = category.getIntr();
        ((TextView) view.findViewById(R.id.title_txtView)).setText(name);
        ((TextView) view.findViewById(R.id.lw_js)).setText(intr);
        final ImageView picImg = (ImageView) view.findViewById(R.id.points_imgv);

        // 图标
        Resources res = view.getContext().getResources();
        // Looks for a bundled drawable named "kind_" plus the category code, e.g. code "3" gives
        // drawable kind_3. getIdentifier returns 0 when there is none, and then a recycled row
        // shows no icon rather than its earlier category's.
        picImg.setImageDrawable(null);
        // The tag holds this category's picture address so the download callback can tell whether
        // the row still belongs to it.
        picImg.setTag(category.getPic());
        int identifier = res.getIdentifier(view.getContext().getPackageName() + ":drawable/kind_" + category.getCode(), null, null);
        // Only a positive id is a real resource; with 0 the drawable stays cleared.
        if (identifier > 0) {
            picImg.setImageDrawable(res.getDrawable(identifier));
        }
        // Only a non-null, non-empty address starts a download; otherwise the bundled icon, or
        // none, is final.
        if (category.getPic() != null && !"".equals(category.getPic())) {
            System.out.println(category.getPic());
            asyncImageLoader.loadBitmap(true, category.getPic(), new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    // If the row was reused for another category before the load finished, its tag
                    // no longer matches and this bitmap is dropped.
                    if (bitmap != null && category.getPic().equals(picImg.getTag())) {
                        picImg.setImageBitmap(bitmap);
                    }
                }
            });
        }
        return view;
    }

}
