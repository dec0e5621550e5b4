/*
 * Page viewer: shows the URL and title passed in the intent in a WebView, with the window's
 * progress bar tracking the load. onResume loads the page only when the URL differs from the one
 * loaded before, so returning to the screen keeps the page and its history. Links open inside the
 * same WebView, and the back key walks that history before leaving the activity.
 */
package com.bx.ringtone.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.bx.ringtone.R;
import com.bx.ringtone.adapter.CategoryAdapter;
import com.bx.ringtone.mo.Category;
import com.bx.ui.BaseActivity;

import java.util.List;

public class ViewActivity extends BaseActivity{
	CategoryAdapter categoryAdapter;
	List<Category> categories;
	GridView gridView;
  
	String subName = "劲爆铃音";
    /**
     * Starts empty, so the first onResume loads whatever URL the intent carries.
     */
    String url="";
    
    private WebView wv = null;  
    private WebSettings ws = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // Window features must be requested before setContentView; the progress bar is then driven
        // by the chrome client below.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);//设置Feature  
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setContentView(R.layout.msc_web);
    }
    
	@Override
	protected void onResume() {
	    super.onResume();   
    	String url = getIntent().getStringExtra("url");
    	//仅在url变化时重新加载
    	if(!this.url.equals(url)){
    		this.url = url;
    		WebView.enablePlatformNotifications();
            wv = (WebView) findViewById(R.id.WebView);
    		TextView mTitleView = (TextView) findViewById(R.id.title);
    		mTitleView.setText(getIntent().getStringExtra("showTitle"));
    		//载入WebView
            ws = wv.getSettings();
            ws.setAllowFileAccess(true);//设置WebView可以访问文件  
            ws.setJavaScriptEnabled(true);//设置WebView可以使用JavaScript脚本 
            ws.setBuiltInZoomControls(true);//设置WebView可以缩放  
            
            wv.setWebViewClient(new DownLoadWebViewClient());  
            wv.setWebChromeClient(new WebChromeClient(){  
                public void onProgressChanged(WebView view, int progress) {  
                    ViewActivity.this.setTitle("Loading...");  
                    // Window progress runs from 0 to 10000, so the page's 0–100 is multiplied by
                    // 100; e.g. 45 becomes 4500.
                    ViewActivity.this.setProgress(progress * 100);  
                    if (progress == 100) {  
                        ViewActivity.this.setTitle("完成");  
                    }  
                }  
            });
            wv.loadUrl(url);
    	}    	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//改写物理按键——返回的逻辑
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&wv.canGoBack()) {  
        	wv.goBack(); //goBack()表示返回WebView的上一页面
        	return true;  
        }
        return super.onKeyDown(keyCode,event);
    }  
    
    
    /**
     * Loads every link in this same WebView and returns true, so navigation never passes to
     * another app.
     */
    private class DownLoadWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(
        		WebView view, String url) {  
            view.loadUrl(url);  
            return true;  
        }  
    }   
}
