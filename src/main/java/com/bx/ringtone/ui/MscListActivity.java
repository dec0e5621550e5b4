/*
 * Lists ringtones for one of three sources, chosen by the type extra: a category ("0"), an album
 * ("1") or a singer ("2"). A header panel for that source sits above a paged list. onResume
 * decides whether the request changed, resets paging, fills the shared cMDParameter with the
 * type's command and id keys, and sends it to loadDataHandler. flushView renders a result map
 * whose "msc" list feeds the rows and whose "map" strings fill the header. A footer click raises
 * pageNo in the same cMDParameter and goes through moreLoadDataHandler to moreData, which appends
 * rows; refreshable stays false while any load is pending, so only one page request runs at a
 * time.
 */
package com.bx.ringtone.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.MscsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.BaseActivity;
import com.bx.utils.AsyncImageLoader;
import com.bx.utils.AsyncImageLoader.ImageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MscListActivity extends BaseActivity{
	String ctyCode;
	ListView mscsListView;
	List<Msc> mscs;
	MscsAdapter mscAdapter;
	private View loadMoreView;
	/**
	 * Gate for the load-more footer: false from the start of a load until its result (or a page
	 * error) comes back.
	 */
	private boolean refreshable;
	/**
	 * Page sent with the next request; reset to 1 on a new request, raised by each accepted footer
	 * click and lowered again on a failed page.
	 */
	private int pageNo = 1;
	String subName;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Static, so it is shared with other screens and outlives any one instance: SigListActivity
	 * writes subName, sigCode, type and flag here just before starting this activity, and onResume
	 * reads them back when the intent's flag alone shows no change.
	 */
	public static Map<String,String> valueMaps = new HashMap<String,String>();
	String type="0";
	/**
	 * Identifies the request now on screen, such as "2-" plus a singer code; null until the first
	 * onResume, which forces the first load.
	 */
	String flag;
	/**
	 * One parameter object reused for every request of this screen: onResume sets the source keys
	 * and page 1, and the footer listener only rewrites pageNo, so later pages keep the same
	 * source.
	 */
	CMDParameter cMDParameter = new CMDParameter();
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msc_msclist);
		
        mscsListView = (ListView) findViewById(R.id.listview_city);
		mscsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions index mscs directly because no header view is added; the footer sits
				// after the last row.
				Msc msc = mscs.get(arg2);
				String mscCode = msc.getCode();
				String mscName = msc.getName();
				// Code, name, city and title go on to MscActivity; REORDER_TO_FRONT brings an
				// existing MscActivity in the task forward instead of stacking a new one.
				Intent intent=new Intent(MscListActivity.this, MscActivity.class);
				intent.putExtra("ctyCode", ctyCode);
				intent.putExtra("subName", subName);
				intent.putExtra("mscCode", mscCode);
				intent.putExtra("mscName", mscName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
        });
		// The footer is added before any adapter is set, which ListView requires on older
		// platforms; clicks on it go to buttonLoadMoreListener.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreView.setOnClickListener(buttonLoadMoreListener);
		mscsListView.addFooterView(loadMoreView);

        initTab();
	}
    @Override
	protected void onResume() {
		super.onResume();
		String flag = getIntent().getStringExtra("flag");
		// Reloads when nothing has been shown yet, when the intent's flag differs from the shown
		// one, or when valueMaps holds a different flag; otherwise the rows from the last visit
		// stay. Example: "2-17" shown, intent still "2-17", valueMaps now "2-40" takes the else
		// branch below and loads singer 40.
		if(this.flag==null || !this.flag.equals(flag) || !this.flag.equals(valueMaps.get("flag"))){

		    // Intent extras are the defaults; the branch below may replace them with the valueMaps
		    // copies.
		    String cityCode = getIntent().getStringExtra("ctyCode");
        	String subName = getIntent().getStringExtra("subName");
        	String sigCode = getIntent().getStringExtra("sigCode");
        	String abmCode = getIntent().getStringExtra("abmCode");
        	String type = getIntent().getStringExtra("type");
		    
		    // With a new intent flag, or on the first load, the intent values stand, so this
		    // branch is empty.
		    if(this.flag==null || !this.flag.equals(flag)){
		    }else{// 同一入口时改用 valueMaps 中保存的参数
		    	cityCode = valueMaps.containsKey("ctyCode")?valueMaps.get("ctyCode"):"";
			    subName = valueMaps.containsKey("subName")?valueMaps.get("subName"):"";
			    sigCode = valueMaps.containsKey("sigCode")?valueMaps.get("sigCode"):"";
			    abmCode = valueMaps.containsKey("abmCode")?valueMaps.get("abmCode"):"";
			    type = valueMaps.get("type");
			    flag = valueMaps.get("flag");
		    }
			
			this.ctyCode = cityCode;
        	this.subName = subName;
        	this.flag = flag;
        	this.type = type;
			TextView mTitleView = (TextView) findViewById(R.id.title);
			mTitleView.setText(subName);
			// Each type sets its own command and id keys: the category load sends the city code
			// under two keys, album and singer loads send their code under three. With any other
			// type, only pageNo is updated.
			if(type.equals("0")){
				cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_CLASSIFY_DMS + "");
				cMDParameter.getMap().put("ctyCode", cityCode);
				cMDParameter.getMap().put("classsifyId", cityCode);
			}else if(type.equals("1")){
				cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_ABMTOMSCS + "");
				cMDParameter.getMap().put("abmCode", abmCode);
				cMDParameter.getMap().put("album.id", abmCode);
				cMDParameter.getMap().put("id", abmCode);
			}else if(type.equals("2")){
				cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_SIGTOMSCS + "");
				cMDParameter.getMap().put("sigCode", sigCode);
				cMDParameter.getMap().put("singer.id", sigCode);
				cMDParameter.getMap().put("id", sigCode);
			}
			// A new request restarts paging. mscs is emptied and rebound so the old rows vanish at
			// once, and because the same list object is kept, flushView appends page 1 to it.
			pageNo = 1;
			if(mscs!=null&&!mscs.isEmpty()){
				mscs.clear();
				mscAdapter = new MscsAdapter(this, mscs);
				mscsListView.setAdapter(mscAdapter);
				mscAdapter.notifyDataSetChanged();
			}
			// Locks the footer until flushView sets refreshable back to true.
			refreshable = false;
			cMDParameter.getMap().put("pageNo", ""+pageNo);
	        loadDataHandler.sendMessage(Message.obtain(loadDataHandler
					, ACT_START, cMDParameter));
			// All three header panels stay hidden until flushView shows the one that matches type.
			findViewById(R.id.listview_pic_0).setVisibility(View.GONE);
			findViewById(R.id.listview_pic_1).setVisibility(View.GONE);
			findViewById(R.id.listview_pic_2).setVisibility(View.GONE);
		}
	}
	
    // 刷新铃音列表及头部信息
  	@Override 
  	public void flushView(Object data) {
          Log.i("LOADMORE", "loaded...");
  		// data is expected to be a map with "msc" (a List<Msc>) and "map" (header strings); null
  		// data leaves the screen unchanged.
  		Map<String, Object> remap = (Map<String, Object>) data;
  		if (remap != null) {
  			// The first result becomes mscs itself; later ones are appended, so after onResume's
  			// clear, page 1 fills the emptied list.
  			if (mscs == null) {
  				mscs = (List<Msc>) remap.get("msc");
  			} else {
  				mscs.addAll((List<Msc>) remap.get("msc"));
  			}
  			Map<String,String> map =(Map<String, String>) remap.get("map"); 
  			// Only the panel for the current type is filled and shown: a category gets its
  			// introduction and picture; an album its name, optional singer, company and date, and
  			// cover; a singer only its picture.
  			if(type.equals("0")){
  				System.out.println("eeeeee" + map.get("introduce"));
  				//文本简介
  				TextView textView = (TextView) findViewById(R.id.cty_intr);
  				textView.setText(map.get("introduce"));
  				//图片加载
  				String pic = map.get("pic");
  				final ImageView picImg = (ImageView) findViewById(R.id.big_0);
  		        // The image arrives asynchronously; a null bitmap leaves the view's previous image
  		        // in place.
  		        asyncImageLoader.loadBitmap(true, pic,
  		        		new ImageCallback() {
  		        		@Override
  		        		public void imageLoaded(Bitmap bitmap, String imageUrl) {
  		        			if(bitmap != null){
  		        				picImg.setImageBitmap(bitmap);
  		        			}
  		    	        }
  		    	    });
  				findViewById(R.id.listview_pic_0).setVisibility(View.VISIBLE);
  			}else if(type.equals("1")){//专辑模式图片加载
  				findViewById(R.id.listview_pic_1).setVisibility(View.VISIBLE);
  				((TextView)findViewById(R.id.abm_name)).setText(map.get("abm_name"));
  				if(map.containsKey("abm_singer")){
  					((TextView)findViewById(R.id.abm_singer_name)).setText(map.get("abm_singer"));
  				}
  				if(map.containsKey("abm_company")){
  					((TextView)findViewById(R.id.abm_company)).setText(map.get("abm_company"));
  				}
  				if(map.containsKey("abm_date")){
  					((TextView)findViewById(R.id.abm_time)).setText(map.get("abm_date"));
  				}
  				String pic = map.get("abm_pic");
  				final ImageView picImg = (ImageView) findViewById(R.id.big_1);
  		        asyncImageLoader.loadBitmap(true, pic,
  		        		new ImageCallback() {
  		        		@Override
  		        		public void imageLoaded(Bitmap bitmap, String imageUrl) {
  		        			if(bitmap != null){
  		        				picImg.setImageBitmap(bitmap);
  		        			}
  		    	        }
  				});
  			}else if(type.equals("2")){//明星图片加载
  				findViewById(R.id.listview_pic_2).setVisibility(View.VISIBLE);
  				String pic = map.get("sig_pic");
  				final ImageView picImg = (ImageView) findViewById(R.id.big_2);
  		        asyncImageLoader.loadBitmap(true, pic,
  		        		new ImageCallback() {
  		        		@Override
  		        		public void imageLoaded(Bitmap bitmap, String imageUrl) {
  		        			if(bitmap != null){
  		        				picImg.setImageBitmap(bitmap);
  		        			}
  		    	        }
  				});
  			}
  			if(mscs!=null&&!mscs.isEmpty()){
  		    	// The footer is re-added only when none is attached and more than 48 rows are
  		    	// loaded, e.g. 49 rows with no footer; onCreate already adds it, so while it is
  		    	// attached this does nothing.
  		    	if(mscs.size()>48&&mscsListView.getFooterViewsCount()<=0){
  		    		loadMoreView.setVisibility(View.VISIBLE);
  		    		mscsListView.addFooterView(loadMoreView);
  		    	}
  		    	mscsListView.setVisibility(View.VISIBLE);
  		    }else{
		    	mscsListView.setVisibility(View.GONE);
		    }
  			// A fresh adapter suits a new first page; appended pages go through moreData instead.
  			mscAdapter = new MscsAdapter(this, mscs);
  			mscsListView.setAdapter(mscAdapter);
  			mscAdapter.notifyDataSetChanged();
  			refreshable = true;
  		}
  	}
  	
  	 // 追加下一页铃音
  	public void moreData(Object data) {
        Log.i("LOADMORE", "loaded...");
		Map<String, Object> remap = (Map<String, Object>) data;
		if (remap != null) {
			// Same merge as flushView, but headers and list visibility are left alone.
			if (mscs == null) {
				mscs = (List<Msc>) remap.get("msc");
			} else {
				mscs.addAll((List<Msc>) remap.get("msc"));
			}
			// The adapter already shows mscs: a new one only when none is bound, so the list
			// keeps its scroll position.
			if (mscAdapter == null) {
				mscAdapter = new MscsAdapter(this, mscs);
				mscsListView.setAdapter(mscAdapter);
			}
			mscAdapter.notifyDataSetChanged();
			refreshable = true;
		}
	}
    
    /**
     * ACT_START starts a load with the parameters in obj, and SubLoadData answers on this same
     * handler. LOAD_DATA_SUCCESS carries the result and LOAD_DATA_ERROR an Exception.
     */
    public Handler moreLoadDataHandler = new Handler() {
	    public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACT_START:
					showMoreBar();
					// This is the same cMDParameter the listener filled, so the request keeps
					// onResume's source keys and carries the new pageNo.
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
					// Example: a click raised pageNo to 3 and that load failed, so it drops back
					// to 2 and the next click asks for 3 again.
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
			// Clicks are ignored while refreshable is false, i.e. during the first load or a
			// pending page, so pageNo rises once per finished load.
			if (refreshable) {
        		refreshable = false;
        		Log.i("LOADMORE", "loading...");
        		pageNo++;
        		cMDParameter.getMap().put("pageNo", ""+pageNo);
                moreLoadDataHandler.sendMessage(Message.obtain(moreLoadDataHandler
						, ACT_START, cMDParameter));
			}
		}
	};
}
