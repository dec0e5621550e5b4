/*
 * Shows the singers of one city as a paged list and hands a picked singer to MscListActivity.
 * onResume starts a page-1 load through the base loadDataHandler only when the city changes, and
 * flushView binds that first page. Each footer click raises pageNo in the shared cMDParameter and
 * sends it through moreLoadDataHandler, whose results moreData appends through the adapter.
 * refreshable blocks a new page request until the previous one has finished.
 */
package com.bx.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.SigsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Sig;
import com.bx.ui.BaseActivity;

import java.util.List;

public class SigListActivity extends BaseActivity{
	String ctyCode;
	ListView sigsListView;
	List<Sig> sigs;
	SigsAdapter sigAdapter;
	private View loadMoreView;
	private boolean refreshable;
	private int pageNo = 1;
	String subName;
	
	/**
	 * Reused for every page of the current city; only pageNo changes between footer clicks.
	 */
	CMDParameter cMDParameter = new CMDParameter();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msc_siglist);
		
        sigsListView = (ListView) findViewById(R.id.listview_city);
		sigsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions index sigs directly, as the list has no header view.
				Sig sig = sigs.get(arg2);
				String sigCode = sig.getCode();
				String ssubName = sig.getName();
				Intent intent=new Intent(SigListActivity.this, MscListActivity.class);
				intent.putExtra("sigCode", sigCode);
				intent.putExtra("subName", ssubName);
				// Type "2" makes MscListActivity load a singer's ringtones. The flag joins type
				// and code, so singer 17 gives "2-17".
				intent.putExtra("type", "2");
				intent.putExtra("flag", "2-"+sigCode);
				// Also written to the static valueMaps, so MscListActivity can take this request
				// from there when its intent's flag already matches the list it shows.
				MscListActivity.valueMaps.put("subName", ssubName);
				MscListActivity.valueMaps.put("sigCode", sigCode);
				MscListActivity.valueMaps.put("type", "2");
				MscListActivity.valueMaps.put("flag", "2-"+sigCode);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
        });
		// The footer is added before any adapter is set, and its clicks go to
		// buttonLoadMoreListener.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreView.setOnClickListener(buttonLoadMoreListener);
		sigsListView.addFooterView(loadMoreView);
        
        initTab();
	}

	// Brought to the front for another city: onResume reads the new intent.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    String cityCode = getIntent().getStringExtra("ctyCode");
	    String subName = getIntent().getStringExtra("subName");
	    // Reload only when the city code differs from the one already shown, from its first page.
	    if(this.ctyCode==null || !this.ctyCode.equals(cityCode)){
	    	this.ctyCode = cityCode;
	    	this.subName = subName;
	    	pageNo = 1;
			TextView mTitleView = (TextView) findViewById(R.id.title);
			mTitleView.setText(subName);
			// Load-more stays locked until flushView has bound the first page.
			refreshable = false;
			cMDParameter.getMap().put("pageNo", ""+pageNo);
			cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_SIGS + "");
			cMDParameter.getMap().put("ctyCode", cityCode);
			// The city code is sent under both ctyCode and id.
			cMDParameter.getMap().put("id", cityCode);
	        loadDataHandler.sendMessage(Message.obtain(loadDataHandler
					, ACT_START, cMDParameter));
	    }
	}
	
    // 刷新歌手列表
  	@Override
	public void flushView(Object data) {
		// data is the page-1 List<Sig>; a fresh adapter replaces any earlier city's rows.
		sigs = (List<Sig>) data;
		sigAdapter = new SigsAdapter(this, sigs);
		sigsListView.setAdapter(sigAdapter);
		sigAdapter.notifyDataSetChanged();
		refreshable = true;
	}
  	
  	 // 追加下一页歌手
  	public void moreData(Object data) {
        Log.i("LOADMORE", "loaded...");
		// Rows go through sigAdapter rather than the sigs field. The refreshable gate means
		// flushView has bound sigAdapter before any page result can arrive here.
		List<Sig> rdata = (List<Sig>) data;
		for(Sig sig:rdata){
			sigAdapter.addItem(sig);
		}
		sigAdapter.notifyDataSetChanged();
		refreshable = true;
	}
    
    public Handler moreLoadDataHandler = new Handler() {
	    public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACT_START:
					showMoreBar();
					CMDParameter cMDParameter = (CMDParameter) msg.obj;
					SubLoadData subLoadData = new SubLoadData();
					subLoadData.load(moreLoadDataHandler, cMDParameter);
					break;
				case LoadData.LOAD_DATA_SUCCESS:
					closeMoreBar();
					moreData(msg.obj);
					break;
				case LoadData.LOAD_DATA_ERROR:
					// the same page can be asked for again
					closeMoreBar();
					// Example: page 4 fails, pageNo falls back to 3, and the next click requests
					// page 4 again.
					pageNo--;
					refreshable = true;
					break ;
				default:
					break;
			}
	    }
    }; 

	private OnClickListener buttonLoadMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are skipped while a load is pending, so pageNo moves once per finished
			// request.
			if (refreshable) {
        		refreshable = false;
        		pageNo++;
        		cMDParameter.getMap().put("pageNo", ""+pageNo);
                moreLoadDataHandler.sendMessage(Message.obtain(moreLoadDataHandler
						, ACT_START, cMDParameter));
			}
		}
	};
}
