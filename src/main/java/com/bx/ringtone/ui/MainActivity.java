/*
 * Home screen with a banner gallery on top and a paged list of recommended ringtones below.
 * onCreate posts a request with type "1", code "tj" and page 1 to loadDataHandler. flushView takes
 * the "msc" list and, when present, the "bar" list that feeds the gallery, its indicator dots and
 * a background thread that advances the banner every two seconds through a local handler. Banner
 * taps open MscActivity or MscListActivity depending on each banner's "type". Further list pages
 * follow the refreshable and pageNo flow through buttonLoadMoreListener, moreLoadDataHandler and
 * moreData.
 */
package com.bx.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.BarAdapter;
import com.bx.ringtone.adapter.MscsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：广告条与铃声列表
 */
public class MainActivity extends BaseActivity {

	/**
	 * One dot per banner, in banner order; onItemSelected highlights the dot whose index equals
	 * the selected position.
	 */
	private List<ImageView> pointImageList = new ArrayList<ImageView>();

	private Gallery focusGallery;
	private LinearLayout showPictureLayout;
	private ListView mscsListView;
	private List<Msc> mscs;
	private MscsAdapter mscAdapter;
	List<Map<String, String>> barMap;
	private int pageNo = 1;

	private boolean refreshable;

	private View loadMoreView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msc_main);

		focusGallery = (Gallery) findViewById(R.id.show_picture);
		showPictureLayout = (LinearLayout) findViewById(R.id.show_picture_layout);
		focusGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The position indexes barMap, the same list the BarAdapter was built from.
				Map<String, String> bar = barMap.get(position);
				String productId = bar.get("msc_id");
				String type = bar.get("type");
				// Banner type "1" opens one ringtone, "2" a list by sigCode, "3" a list by
				// abmCode; any other value does nothing.
				if (type.equals("1")) {
					String mscCode = productId;
					String mscName = "";
					Intent intent = new Intent(MainActivity.this, MscActivity.class);
					intent.putExtra("mscCode", mscCode);
					intent.putExtra("mscName", mscName);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainActivity.this.startActivity(intent);
				} else if (type.equals("2")) {
					String sigCode = productId;
					String ssubName = "";
					Intent intent = new Intent(MainActivity.this, MscListActivity.class);
					intent.putExtra("sigCode", sigCode);
					intent.putExtra("subName", ssubName);
					// Banner type "2" maps to list type "2" with flag "2-" plus the code, e.g.
					// code 15 gives "2-15"; the same values are also written into
					// MscListActivity's static valueMaps.
					intent.putExtra("type", "2");
					intent.putExtra("flag", "2-" + sigCode);

					MscListActivity.valueMaps.put("subName", ssubName);
					MscListActivity.valueMaps.put("sigCode", sigCode);
					MscListActivity.valueMaps.put("type", "2");
					MscListActivity.valueMaps.put("flag", "2-" + sigCode);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainActivity.this.startActivity(intent);
				} else if (type.equals("3")) {
					String abmCode = productId;
					String ssubName = "";
					Intent intent = new Intent(MainActivity.this, MscListActivity.class);
					intent.putExtra("abmCode", abmCode);
					intent.putExtra("subName", ssubName);
					// Banner type "3" maps to list type "1", so its flag is "1-" plus the album
					// code.
					intent.putExtra("type", "1");
					intent.putExtra("flag", "1-" + abmCode);

					MscListActivity.valueMaps.put("abmCode", abmCode);
					MscListActivity.valueMaps.put("type", "1");
					MscListActivity.valueMaps.put("flag", "1-" + abmCode);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainActivity.this.startActivity(intent);
				}

			}

		});
		focusGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The dot at the selected index gets the current image and all others the plain
				// one.
				for (int i = 0; i < pointImageList.size(); i++) {
					if (position == i) {
						pointImageList.get(i).setImageResource(R.drawable.gallery_focus_cirlce_current);
					} else {
						pointImageList.get(i).setImageResource(R.drawable.gallery_focus_cirlce);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mscsListView = (ListView) findViewById(R.id.listview_city);
		mscsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position indexes mscs, which moreData keeps extending in place.
				Msc msc = mscs.get(arg2);
				String mscCode = msc.getCode();
				String mscName = msc.getName();
				Intent intent = new Intent(MainActivity.this, MscActivity.class);
				intent.putExtra("mscCode", mscCode);
				intent.putExtra("mscName", mscName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MainActivity.this.startActivity(intent);
			}

		});
		// Page requests stay blocked until flushView sets refreshable.
		refreshable = false;
		pageNo = 1;
		String type = "1";

		cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_BIG_CLASSIFY_DMS + "");
		cMDParameter.getMap().put("type", type);
		cMDParameter.getMap().put("code", "tj");
		cMDParameter.getMap().put("pageNo", pageNo + "");

		loadDataHandler.sendMessage(Message.obtain(loadDataHandler, ACT_START, cMDParameter));
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreView.setOnClickListener(buttonLoadMoreListener);
		initTab();

		findViewById(R.id.bnt_top_zhq_list).setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the indicator row: for each banner an 8x8 dot followed by a 4x4 blank spacer, so 3
	 * banners add 6 views to showPictureLayout but only the 3 dots to pointImageList. The dots get
	 * no image until the gallery reports a selection.
	 */
	public void addHeaderPointImage(int count) {
		// 下标 的 布局 ,里面控制 下标
		android.view.ViewGroup.LayoutParams p = new android.view.ViewGroup.LayoutParams(8, 8);
		// 下标之间的间隔
		android.view.ViewGroup.LayoutParams blank = new android.view.ViewGroup.LayoutParams(4, 4);
		// Dots are built only once; a later call with another count leaves the existing dots as
		// they are.
		if (pointImageList == null || pointImageList.isEmpty()) {

			for (int i = 0; i < count; i++) {
				ImageView focusView = new ImageView(this);
				showPictureLayout.addView(focusView, p);
				pointImageList.add(focusView);
				ImageView focusView1 = new ImageView(this);
				showPictureLayout.addView(focusView1, blank);

			}
		}

	}

	@Override
	public void flushView(Object data) {
		Map<String, Object> map = (Map<String, Object>) data;
		if (map != null) {
			mscs = (List) map.get("msc");

			// The "bar" entry is optional; without it the banner, dots and rotation thread are
			// left untouched.
			if (map.containsKey("bar")) {
				barMap = (List) map.get("bar");

				// 广告条部分
				BarAdapter barAdapter = new BarAdapter(this, barMap);
				focusGallery.setAdapter(barAdapter);

				addHeaderPointImage(barMap.size());

				// The rotation thread uses count_drawable as the modulus for cur_index.
				count_drawable = barMap.size();
				// 定义在起线程 显示图片
			
				Handler mhandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == MSG_UPDATE) {
							Log.i(TAG, "cur_index" + cur_index);
							// msg.arg1 carries the index already wrapped into range by the worker
							// thread.
							focusGallery.setSelection(msg.arg1);
						}
					}
				};
               new Thread(new Runnable() {
				
					@Override
					public void run() {
						 // Runs until onDestroy clears isalive. Each pass wraps cur_index, posts
						 // it, sleeps two seconds, then increments it; with 3 banners the
						 // selection goes 0, 1, 2, 0, and e.g. 5 % 3 gives 2. The count_drawable >
						 // 0 check avoids a modulus by zero on an empty banner list.
						 while (isalive) {
							 if(count_drawable>0)
							 {cur_index = cur_index % count_drawable;}
	                         Log.i(TAG, "cur_index"+cur_index+" count_drawable --"+count_drawable);
	                         Message msg = mhandler.obtainMessage(MSG_UPDATE, cur_index, 0);
	                         mhandler.sendMessage(msg);
	                         try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
	                         cur_index++;
	                     }
						
					}
				}).start();
			}
		}

		// 数据为空处理
		if (mscs == null || mscs.isEmpty()) {
			mscsListView.setVisibility(View.GONE);

		} else {

			// The footer is offered only when the first page holds more than 48 items, and the
			// footer count check keeps it from being added twice.
			if (mscs.size() > 48) {
				if (mscsListView.getFooterViewsCount() <= 0) {
					mscsListView.addFooterView(loadMoreView);
				}
			}
			mscsListView.setVisibility(View.VISIBLE);
		}

		mscAdapter = new MscsAdapter(this, mscs);
		mscsListView.setAdapter(mscAdapter);
		mscAdapter.notifyDataSetChanged();

		refreshable = true;

	}

	public void moreData(Object data) {
		Log.i("LOADMORE", "loaded...");

		Map<String, Object> map = (Map<String, Object>) data;
		if (map != null) {
			// Appends the next page to the list that row clicks index, so earlier positions keep
			// their meaning.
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
				loadMoreView.setVisibility(View.VISIBLE);

				// Only the "pageNo" key changes; the command, type and code set in onCreate are
				// reused.
				pageNo++;
				cMDParameter.getMap().put("pageNo", pageNo + "");
				moreLoadDataHandler.sendMessage(Message.obtain(moreLoadDataHandler, ACT_START, cMDParameter));
			}
		}
	};

	CMDParameter cMDParameter = new CMDParameter();

	public Handler moreLoadDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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
				// Undoes the increment from the click: if page 3 fails, pageNo returns to 2 and
				// the next click asks for page 3 again.
				pageNo--;
				refreshable = true;
				break;
			}
			}
		}

	};

	/**
	 * The only message code the banner handler acts on.
	 */
	private static int MSG_UPDATE = 1;

	private int count_drawable = 0;

	private int cur_index = 0;

	/**
	 * Read by the banner thread on every pass; false stops its loop.
	 */
	private boolean isalive = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ends the thread that advances the banner
		isalive = false;
	}
}
