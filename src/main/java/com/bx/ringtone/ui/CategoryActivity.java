/*
 * Loads the category list once at creation and shows it two ways, as nine fixed tiles bound to the
 * first nine categories and as a scrolling list, with a top button switching between them. The
 * load is started by a message to the base activity's loadDataHandler; flushView takes the result
 * and calls initData, which wires the tile clicks, the list click and the adapter. Opening a tile
 * or a row dispatches on the category type: "0" opens MscListActivity and also fills its static
 * valueMaps, "1" opens AbmListActivity, "2" opens SigListActivity, and any other type does
 * nothing.
 */
package com.bx.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bx.data.CMDParameter;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.CategoryAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Category;
import com.bx.ui.BaseActivity;

import java.util.List;

/**
 * <p>
 * Title: CategoryActivity.java
 * </p>
 * <p>
 * Description：分类列表
 * </p>
 */
public class CategoryActivity extends BaseActivity {

    CategoryAdapter categoryAdapter;
    List<Category> categories;
    ListView listView;
    String subName = "劲爆铃音";

    /**
     * true while the tile view is showing. It starts true to match initData, which hides the list.
     */
    private boolean isGrid = true;// 是否表格模式

    /**
     * Its map carries cmdType, which selects the category load; the object itself travels as the
     * message payload.
     */
    CMDParameter cMDParameter = new CMDParameter();

    /**
     * Expects data to be a List of Category. Tile and list listeners are only attached in
     * initData, so until this runs, taps on them do nothing.
     */
    @Override
    public void flushView(Object data) {
        Log.i("LOADMORE", "loaded...");
        categories = (List<Category>) data;
        initData();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msc_category);
        // The command code is stored as a string, as every value in this map is.
        cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_CLASSIFY + "");
        // ACT_START tells the handler to begin the load, as in the album screen's own handler.
        loadDataHandler.sendMessage(Message.obtain(loadDataHandler, ACT_START, cMDParameter));
        initTab();

        // Both panes are made INVISIBLE rather than GONE, so they keep their layout space;
        // setEnabled follows visibility in each branch.
        findViewById(R.id.bnt_top_zhq_list).setOnClickListener(new View.OnClickListener() {// 切换
            @Override
            public void onClick(View v) {
                // isGrid must always name the pane that is visible, since it alone decides which
                // way the next tap switches.
                if (isGrid) {
                    findViewById(R.id.bnt_top_zhq_list).setBackgroundResource(R.drawable.bnt_grade);
                    findViewById(R.id.grd_fl).setVisibility(View.INVISIBLE);
                    findViewById(R.id.grd_fl).setEnabled(false);
                    findViewById(R.id.lit_fl).setVisibility(View.VISIBLE);
                    findViewById(R.id.lit_fl).setEnabled(true);
                    isGrid = false;
                } else {
                    // The button background swaps between bnt_grade and bnt_list so it changes
                    // with each mode.
                    findViewById(R.id.bnt_top_zhq_list).setBackgroundResource(R.drawable.bnt_list);
                    findViewById(R.id.grd_fl).setVisibility(View.VISIBLE);
                    findViewById(R.id.grd_fl).setEnabled(true);
                    findViewById(R.id.lit_fl).setVisibility(View.INVISIBLE);
                    findViewById(R.id.lit_fl).setEnabled(false);
                    isGrid = true;
                }
            }
        });

    }

    public void initData() {
        // Hiding the list here matches isGrid starting true, so the tiles show first.
        findViewById(R.id.lit_fl).setVisibility(View.INVISIBLE);
        findViewById(R.id.lit_fl).setEnabled(false);
        // Each tile passes its zero-based index, so fl_ri_1 opens categories.get(0) and fl_ri_9
        // opens categories.get(8).
        findViewById(R.id.fl_ri_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(0);
            }
        });
        findViewById(R.id.fl_ri_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(1);
            }
        });
        findViewById(R.id.fl_ri_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(2);
            }
        });
        findViewById(R.id.fl_ri_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(3);
            }
        });
        findViewById(R.id.fl_ri_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(4);
            }
        });
        findViewById(R.id.fl_ri_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(5);
            }
        });
        findViewById(R.id.fl_ri_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(6);
            }
        });
        findViewById(R.id.fl_ri_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(7);
            }
        });
        findViewById(R.id.fl_ri_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jump(8);
            }
        });

        // The list view shares the categories list with the adapter, so arg2 in the click handler
        // is a direct index into it.
        listView = (ListView) findViewById(R.id.lit_fl);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 indexes categories directly; the list view has no header or footer, so
                // positions match list indexes.
                Category category = categories.get(arg2);
                String ctyCode = category.getCode();
                String subName = category.getName();
                String type = category.getType();
                // Types are compared as strings; equals on the literal also means a null type
                // falls through to no action.
                if ("0".equals(type)) {
                    Intent intent = new Intent(CategoryActivity.this, MscListActivity.class);
                    intent.putExtra("ctyCode", ctyCode);
                    intent.putExtra("subName", subName);
                    intent.putExtra("type", type);
                    // The flag is type, dash, code, e.g. type "0" and code "7" give "0-7", which
                    // differs from the "1-" flags the album screen sends for albums.
                    intent.putExtra("flag", type + "-" + ctyCode);
                    MscListActivity.valueMaps.put("ctyCode", ctyCode);
                    MscListActivity.valueMaps.put("subName", subName);
                    MscListActivity.valueMaps.put("type", type);
                    MscListActivity.valueMaps.put("flag", type + "-" + ctyCode);
                    // REORDER_TO_FRONT brings an existing MscListActivity forward instead of
                    // stacking a new one, so the extras and valueMaps written above are how it
                    // learns the new category.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if ("1".equals(type)) {
                    // The album branch sends no flag and writes no valueMaps; AbmListActivity's
                    // onResume reloads only when the ctyCode extra differs from the one it already
                    // shows.
                    Intent intent = new Intent(CategoryActivity.this, AbmListActivity.class);
                    intent.putExtra("ctyCode", ctyCode);
                    intent.putExtra("subName", subName);
                    intent.putExtra("type", type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    // The singer branch sends the same three extras as the album branch.
                    Intent intent = new Intent(CategoryActivity.this, SigListActivity.class);
                    intent.putExtra("ctyCode", ctyCode);
                    intent.putExtra("subName", subName);
                    intent.putExtra("type", type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        // 加载数据
        categoryAdapter = new CategoryAdapter(this, categories);
        listView.setAdapter(categoryAdapter);
        // 显示数据
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 点击顶上几个列表的跳转
     * 
     * @param index
     */
    public void jump(int index) {
        // Guards taps before the load or beyond the list: with 5 categories, tile fl_ri_7 asks for
        // index 6 and nothing happens.
        if (categories != null && !categories.isEmpty() && categories.size() > index) {
            Category category = categories.get(index);
            String ctyCode = category.getCode();
            String subName = category.getName();
            String type = category.getType();
            // The type dispatch here matches the list click handler in initData.
            if ("0".equals(type)) {
                Intent intent = new Intent(CategoryActivity.this, MscListActivity.class);
                intent.putExtra("ctyCode", ctyCode);
                intent.putExtra("subName", subName);
                intent.putExtra("type", type);
                intent.putExtra("flag", type + "-" + ctyCode);
                MscListActivity.valueMaps.put("ctyCode", ctyCode);
                MscListActivity.valueMaps.put("subName", subName);
                MscListActivity.valueMaps.put("type", type);
                MscListActivity.valueMaps.put("flag", type + "-" + ctyCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if ("1".equals(type)) {
                Intent intent = new Intent(CategoryActivity.this, AbmListActivity.class);
                intent.putExtra("ctyCode", ctyCode);
                intent.putExtra("subName", subName);
                intent.putExtra("type", type);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if ("2".equals(type)) {
                Intent intent = new Intent(CategoryActivity.this, SigListActivity.class);
                intent.putExtra("ctyCode", ctyCode);
                intent.putExtra("subName", subName);
                intent.putExtra("type", type);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
}
