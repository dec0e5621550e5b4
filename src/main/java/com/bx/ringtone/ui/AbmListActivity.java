package com.bx.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.AbmsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Abm;
import com.bx.ui.BaseActivity;

import java.util.List;

/**
 * <p>
 * Title: AbmListActivity.java
 * </p>
 * <p>
 * Description：专辑信息列表
 * </p>
 */
public class AbmListActivity extends BaseActivity {
    /**
     * Album list for one category. Pages are fetched by tapping a "load more" footer, and
     * refreshable lets only one page request run at a time.
     */
    AbmsAdapter abmAdapter;
    List<Abm> abms;
    ListView abmsListView;
    String ctyCode;
    String subName;

    private int pageNo = 1;
    private boolean refreshable;
    private View loadMoreView;

    CMDParameter cMDParameter = new CMDParameter();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msc_abmlist);
        abmsListView = (ListView) findViewById(R.id.listview_city);
        abmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 indexes abms directly. That works because abms is the same list the adapter
                // shows, and moreData appends to it.
                Abm abm = abms.get(arg2);
                String abmCode = abm.getCode();
                String ssubName = abm.getName();
                Intent intent = new Intent(AbmListActivity.this, MscListActivity.class);
                intent.putExtra("abmCode", abmCode);
                intent.putExtra("subName", ssubName);
                intent.putExtra("type", "1");
                // Flag is "1-" plus the album code, e.g. album "12" gives "1-12", so another album
                // reloads MscListActivity when it comes back to the front. The same values also go
                // into the static MscListActivity.valueMaps, which that reload reads.
                intent.putExtra("flag", "1-" + abmCode);
                MscListActivity.valueMaps.put("ctyCode", ctyCode);
                MscListActivity.valueMaps.put("subName", ssubName);
                MscListActivity.valueMaps.put("abmCode", abmCode);
                MscListActivity.valueMaps.put("type", "1");
                MscListActivity.valueMaps.put("flag", "1-" + abmCode);
                // REORDER_TO_FRONT brings an existing MscListActivity forward instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // 加载更多
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreView.setOnClickListener(buttonLoadMoreListener);
        // The footer is added here, before flushView sets any adapter. On older Android versions
        // addFooterView after setAdapter throws.
        abmsListView.addFooterView(loadMoreView);
        initTab();
    }

    // Brought to the front for another category: onResume reads the new intent.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ctyCode = this.getIntent().getStringExtra("ctyCode");
        String subName = this.getIntent().getStringExtra("subName");
        // Reload only when the category code differs from the one shown. Returning with the same
        // code keeps the list and the page number.
        if (this.ctyCode == null || !this.ctyCode.equals(ctyCode)) {
            this.ctyCode = ctyCode;
            this.subName = subName;
            TextView mTitleView = (TextView) findViewById(R.id.title);
            mTitleView.setText(subName);
            pageNo = 1;
            if (abms != null) {
                abms.clear();
            }
            // This blocks "load more" until the first page arrives and flushView sets it back to
            // true.
            refreshable = false;
            cMDParameter.getMap().put("pageNo", pageNo + "");
            cMDParameter.getMap().put("ctyCode", ctyCode);
            // The category code is sent under both "ctyCode" and "id". cMDParameter is reused by
            // load-more, so later requests change only pageNo.
            cMDParameter.getMap().put("id", ctyCode);
            cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_ABMS + "");
            loadDataHandler.sendMessage(Message.obtain(loadDataHandler, ACT_START, cMDParameter));
        }
    }

    @Override
    public void flushView(Object data) {
        abms = (List<Abm>) data;
        // The adapter wraps the received list itself, so abms and the adapter stay in step when
        // moreData adds items.
        abmAdapter = new AbmsAdapter(this, abms);
        abmsListView.setAdapter(abmAdapter);
        abmAdapter.notifyDataSetChanged();
        refreshable = true;
    }

    public void moreData(Object data) {
        Log.i("LOADMORE", "loaded...");
        List<Abm> rdata = (List<Abm>) data;
        for (Abm abm : rdata) {
            abmAdapter.addItem(abm);
        }
        abmAdapter.notifyDataSetChanged();
        refreshable = true;

    }

    private View.OnClickListener buttonLoadMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This guard drops taps while a page is loading, so the same page is never requested
            // twice. pageNo is raised before the request, e.g. from 1 to 2 for the second page.
            if (refreshable) {
                refreshable = false;
                Log.i("LOADMORE", "loading...");
                pageNo += 1;
                cMDParameter.getMap().put("pageNo", pageNo + "");
                moreLoadDataHandler.sendMessage(Message.obtain(moreLoadDataHandler, ACT_START, cMDParameter));
            }
        }
    };

    public Handler moreLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ACT_START starts a fetch through SubLoadData. Results come back to this same handler,
            // with LOAD_DATA_SUCCESS for loaded data and LOAD_DATA_ERROR for an error.
            switch (msg.what) {
                case ACT_START:
                    AbmListActivity.this.showMoreBar();
                    CMDParameter cMDParameter = (CMDParameter) msg.obj;
                    new SubLoadData().load(moreLoadDataHandler, cMDParameter);
                    break;
                // 加载数据成功
                case LoadData.LOAD_DATA_SUCCESS:
                    AbmListActivity.this.closeMoreBar();
                    moreData(msg.obj);
                    break;
                // 加载数据错误
                case LoadData.LOAD_DATA_ERROR:
                    // the same page can be asked for again
                    AbmListActivity.this.closeMoreBar();
                    pageNo--;
                    refreshable = true;
                    break;
                default:
                    break;
            }
        }
    };
}
