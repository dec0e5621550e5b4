/*
 * Ringtone search screen. On creation it requests a set of hot words and lays them out as
 * scattered clickable labels, keeping the result list hidden. The search button sends the typed
 * text through the base loadDataHandler, and flushView shows the result list or falls back to the
 * word area, depending on whether any ringtones came back. Tapping a result row or a word opens
 * MscActivity with that ringtone's code and name. The hot-word load and searches use separate
 * CMDParameter objects, so their keys never mix.
 */
package com.bx.ringtone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.MscsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.BaseActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchActivity extends BaseActivity{
	String search_text;
	ListView mscsListView;
	List<Msc> mscs;
	MscsAdapter mscAdapter;
	/**
	 * Absolute layout holding the hot-word labels that initWord places by coordinates.
	 */
	AbsoluteLayout ll_words;
	
	/**
	 * Used only by the search button; the hot-word request in onCreate builds its own object.
	 */
	CMDParameter cMDParameter = new CMDParameter();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msc_search);
        mscsListView = (ListView) findViewById(R.id.listview_city);
        ll_words = (AbsoluteLayout) findViewById(R.id.ll_words);
		mscsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions index mscs directly, as the list has no header or footer views.
				Msc msc = mscs.get(arg2);
				String mscCode = msc.getCode();
				String mscName = msc.getName();
				Intent intent=new Intent(SearchActivity.this, MscActivity.class);
				intent.putExtra("mscCode", mscCode);
				intent.putExtra("mscName", mscName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
        });
		final TextView index_etSearch = (TextView)findViewById(R.id.index_etSearch);
		Button index_btnSearch = (Button) findViewById(R.id.index_btnSearch);
		index_btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same text is sent under keywords, author and name; an empty field is sent as
				// an empty string.
				cMDParameter.getMap().put("keywords", index_etSearch.getText().toString());
				cMDParameter.getMap().put("author", index_etSearch.getText().toString());
				cMDParameter.getMap().put("name", index_etSearch.getText().toString());
				cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_SEARCHS + "");
		        loadDataHandler.sendMessage(Message.obtain(loadDataHandler
						, ACT_START, cMDParameter));
			}
		});
		Button index_btnSearch1 = (Button) findViewById(R.id.index_btnSearch1);
		index_btnSearch1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the field; results already shown stay.
				index_etSearch.setText("");
			}
		});
		
        // Results stay hidden until a search returns at least one ringtone.
        mscsListView.setVisibility(View.GONE);
        
        initTab();
        // Hot words come from the big-classify command with type "3", code "ss" and page 1. They
        // go through tagloadDataHandler, so the result reaches initWord rather than flushView.
        String type = "3";
        CMDParameter cMDParameter = new CMDParameter();
        cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_BIG_CLASSIFY_DMS + "");
        cMDParameter.getMap().put("type", type);
        cMDParameter.getMap().put("code", "ss");
        cMDParameter.getMap().put("pageNo", "1");
        tagloadDataHandler.sendMessage(Message.obtain(tagloadDataHandler
				, ACT_START, cMDParameter));
	}
    
    /**
     * Same message codes as loadDataHandler. On LOAD_DATA_ERROR only the progress bar closes, and
     * no words appear.
     */
    public Handler tagloadDataHandler = new Handler() {
	    public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACT_START:
					showProgressBar();
					CMDParameter cMDParameter = (CMDParameter) msg.obj;
					SubLoadData subLoadData = new SubLoadData();
					subLoadData.load(tagloadDataHandler, cMDParameter);
					break;
				case LoadData.LOAD_DATA_SUCCESS:
					closeProgressBar();
					initWord(msg.obj);
					break;
				case LoadData.LOAD_DATA_ERROR:
					closeProgressBar();
					break ;
				default:
					break;
			}
	    }
    };

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 刷新搜索结果
	@Override
	public void flushView(Object data) {
		// A null result and an empty list both fall back to the word area; any rows show the list
		// instead.
		if(data==null){
			mscsListView.setVisibility(View.GONE);
			ll_words.setVisibility(View.VISIBLE);
		}else{
			mscsListView.setVisibility(View.VISIBLE);
			ll_words.setVisibility(View.GONE);
			// Search results arrive as a plain List<Msc>, while the hot-word result is a map.
			mscs = (List<Msc>) data;
			if(mscs.isEmpty()){
				mscsListView.setVisibility(View.GONE);
				ll_words.setVisibility(View.VISIBLE);
			}else{
				mscsListView.setVisibility(View.VISIBLE);
				ll_words.setVisibility(View.GONE);
			}
			// Binding a new adapter replaces the previous search's rows entirely.
			mscAdapter = new MscsAdapter(this, mscs);
			mscsListView.setAdapter(mscAdapter);
			mscAdapter.notifyDataSetChanged();
		}
	}
	
	 // 刷新热词内容
  	public void initWord(Object data) {
  		Map<String, Object> map = (Map<String, Object>) data;
  		if (map != null) {
  			List<Msc> words = (List<Msc>) map.get("msc");
  			// Words run three to a row: the 1st, 4th, 7th … word (indx % 3 == 1) starts a row. pre
  			// holds the x offset taken by earlier words in the current row.
  			int p_x = 30;
  			int p_y = 0;
  			int indx = 0;
  			int pre = 0;
  			Random ran = new Random();
  			for(final Msc word:words){
  				indx++;
  				TextView line = new TextView(this);
  				int xindex = indx%3;
  				// The first row sits at y 20, each later row 50 or 58 below the one before, and
  				// pre restarts at 0.
  				if(xindex==1){
  					if(p_y==0){
  						p_y=20;
  					}else{
  						p_y += 50 + ran.nextInt(2)*8;
  					}
  					pre = 0;
  				}
  				// x is 30, plus 0 or 8 at random, plus pre; the text size is 10, 14 or 18.
  				// Example: a first word 60 pixels wide leaves pre at 80, so the second word lands
  				// at x 110 or 118.
  				int pp_x = p_x +ran.nextInt(2)*8+pre;
  				line.setTextSize(10+ran.nextInt(3)*4);
  				String dd = "<font color=#55c8ff>"+word.getName()+"</font>";
  				line.setText(Html.fromHtml(dd));
  				AbsoluteLayout.LayoutParams p1 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
  	  					AbsoluteLayout.LayoutParams.WRAP_CONTENT, pp_x , p_y); //绝对布局参数   
  				ll_words.addView(line,p1);
  				TextPaint paint = line.getPaint();  
  				// Width is measured after the size is set, plus a 20-pixel gap; the compound
  				// assignment narrows the float sum to int.
  				pre += paint.measureText(word.getName())+20;
  				System.out.println("pre="+pre);
  				// word is final, so each word's listener opens its own ringtone.
  				line.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
  	  					String mscCode = word.getCode();
  	  					String mscName = word.getName();
  	  					Intent intent=new Intent(SearchActivity.this, MscActivity.class);
  	  					intent.putExtra("mscCode", mscCode);
  	  					intent.putExtra("mscName", mscName);
  	  					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
  	  					startActivity(intent);
					}
  				});
            }
  		}
  	}

}
