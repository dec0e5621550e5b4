/*
 * Shows the newest ringtones as a paged list and opens a tapped ringtone in MscActivity. onCreate
 * fills the shared cMDParameter with a command type, type "2", code "zx" and page 1, then posts it
 * to loadDataHandler. flushView receives a map whose "msc" entry becomes the list. Tapping the
 * load-more footer raises pageNo in that same cMDParameter and sends it through
 * moreLoadDataHandler, whose success path calls moreData to append the next page. The refreshable
 * flag keeps a new page request from starting until the previous one has ended.
 */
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
import com.bx.ringtone.adapter.MscsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新铃声列表
 */
public class LastMscListActivity extends BaseActivity {

	ListView mscsListView;
	List<Msc> mscs;
	MscsAdapter mscAdapter;

	private int pageNo = 1;

	private boolean refreshable;

	private View loadMoreView;

	String ctyCode;

	String subName;

	String flag;

	public static Map<String, String> valueMaps = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msc_last_msclist);
		mscsListView = (ListView) findViewById(R.id.listview_city);
		mscsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position indexes mscs, the list the current adapter was built from.
				Msc msc = mscs.get(arg2);
				String mscCode = msc.getCode();
				String mscName = msc.getName();
				Intent intent = new Intent(LastMscListActivity.this, MscActivity.class);
				intent.putExtra("ctyCode", ctyCode);
				intent.putExtra("subName", subName);
				intent.putExtra("mscCode", mscCode);
				intent.putExtra("mscName", mscName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				LastMscListActivity.this.startActivity(intent);
			}
		});

		// Page requests stay blocked until flushView sets refreshable, so the footer cannot ask
		// for page 2 before page 1 has arrived.
		refreshable = false;
		pageNo = 1;

		String type = "2";

		cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_BIG_CLASSIFY_DMS + "");
		cMDParameter.getMap().put("type", type);
		cMDParameter.getMap().put("code", "zx");
		cMDParameter.getMap().put("pageNo", pageNo + "");

		loadDataHandler.sendMessage(Message.obtain(loadDataHandler, ACT_START, cMDParameter));
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreView.setOnClickListener(buttonLoadMoreListener);

		((TextView) findViewById(R.id.title)).setText("最新");

		initTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void flushView(Object data) {
		Log.i("LOADMORE", "loaded...");

		Map<String, Object> map = (Map<String, Object>) data;
		// When data is null, mscs keeps whatever it held before.
		if (map != null) {
			mscs = (List) map.get("msc");
		}
		// 数据为空处理
		if (mscs == null || mscs.isEmpty()) {
			mscsListView.setVisibility(View.GONE);
		} else {
			// The footer is offered only when the first page holds more than 48 items, e.g. 49;
			// with 48 or fewer no further pages can be asked for. The footer count check keeps a
			// repeated call from adding it twice.
			if (mscs.size() > 48) {
				if (mscsListView.getFooterViewsCount() <= 0) {
					loadMoreView.setVisibility(View.VISIBLE);
					mscsListView.addFooterView(loadMoreView);
				}
			}
			mscsListView.setVisibility(View.VISIBLE);
		}

		// A new adapter is built over the whole list each time rather than updating the old one.
		mscAdapter = new MscsAdapter(this, mscs);
		mscsListView.setAdapter(mscAdapter);
		mscAdapter.notifyDataSetChanged();

		refreshable = true;
	}

	public void moreData(Object data) {
		Map<String, Object> map = (Map<String, Object>) data;
		if (map != null) {
			// Appends to the same list that row clicks index, so earlier positions keep their
			// meaning.
			mscs.addAll((List) map.get("msc"));
		}
		mscAdapter = new MscsAdapter(this, mscs);
		mscsListView.setAdapter(mscAdapter);
		mscAdapter.notifyDataSetChanged();
		refreshable = true;
	}

	private View.OnClickListener buttonLoadMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one page request is in flight at a time. The flag is cleared here and set again
			// in moreData.
			if (refreshable == true) {
				refreshable = false;

				Log.i("LOADMORE", "loading...");

				// pageNo and the "pageNo" key move together; the other keys set in onCreate are
				// reused unchanged for every page.
				pageNo++;
				cMDParameter.getMap().put("pageNo", pageNo + "");
				moreLoadDataHandler.sendMessage(Message.obtain(moreLoadDataHandler, ACT_START, cMDParameter));
			}
		}
	};

	/**
	 * Request parameters shared by the first load and every later page; only "pageNo" changes
	 * after onCreate.
	 */
	CMDParameter cMDParameter = new CMDParameter();

	public Handler moreLoadDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// ACT_START starts a load with this same handler. LOAD_DATA_SUCCESS carries the loaded
			// data and LOAD_DATA_ERROR an Exception.
			switch (msg.what) {
			case ACT_START: {
				CMDParameter inParameter = (CMDParameter) msg.obj;
				showMoreBar();
				new SubLoadData().load(moreLoadDataHandler, inParameter);
				break;
			}
			case LoadData.LOAD_DATA_SUCCESS: {
				closeMoreBar();
				moreData(msg.obj);
				break;
			}
			case LoadData.LOAD_DATA_ERROR: {
				// the same page can be asked for again
				closeMoreBar();
				// Undoes the increment from the click: if page 3 fails, pageNo returns to 2, so
				// the next click asks for page 3 again.
				pageNo--;
				refreshable = true;
				break;
			}
			}
		}

	};
}
