/*
 * Shows a page in a WebView, taking the bar title and address from the intent extras "title" and
 * "url". onCreate sets up the bar first, then the view, then the listeners, because initListener
 * uses the back button found in initMainActivityBar. The loading view ll_progess is driven both by
 * the client's start and finish callbacks and by the chrome client's progress. On an error, the
 * page body is emptied and a tap-to-retry view appears.
 */
package com.lanvevex.xiangzhao.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	/**
	 * Both are read from the extras in onCreate before the bar and the view use them.
	 */
	String url;
	String title;
	private ProgressBar pb_loading;
	private TextView tvBarTitle;
	private LinearLayout ll_progess,ll_loadfail;
	private TextView tv_loadfail;

	private ImageButton btnBack;// 标题栏后退键
	private TextView bar_title;
	private ImageButton bar_back;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// 接收Url
		Bundle b = getIntent().getExtras();
		 title = b.getString("title");
		 url = b.getString("url");
		 initMainActivityBar();
		 initView();
		 initListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		ll_progess = (LinearLayout)findViewById(R.id.ll_progess);
		ll_loadfail = (LinearLayout)findViewById(R.id.ll_loadfail);
		tv_loadfail = (TextView)findViewById(R.id.tv_loadfail);
		tv_loadfail.setClickable(true);
		
		webView = (WebView) findViewById(R.id.wv_base);
		//支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		// 设置setWebChromeClient对象
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Loading starts only after both clients are set, so the first page's callbacks reach
		// them.
		webView.loadUrl(url);
	}

	public void initListener() {
		btnBack.setOnClickListener(this);
		tv_loadfail.setOnClickListener(this);
	}

	protected void initMainActivityBar() {
		tvBarTitle = (TextView) findViewById(R.id.tv_title_bar_text);
		btnBack = (ImageButton) findViewById(R.id.ib_main_bar_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvBarTitle.setVisibility(View.VISIBLE);
		tvBarTitle.setText(title);
	}

	/**
	 * 按钮单击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_main_bar_back:
				finish();
				break;
			// Hiding the failure view and reloading retries the same page; onPageStarted then
			// shows the loading view again.
			case R.id.tv_loadfail:
				ll_loadfail.setVisibility(View.GONE);
				webView.reload();
				break;
		}
	}

	/**
	 * WebViewClient
	 * 
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each followed link loads inside this WebView; returning true marks the load as
			// handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(ll_progess.getVisibility() == View.VISIBLE){
				ll_progess.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			super.onPageStarted(view, url, icon);
			if(ll_progess.getVisibility() == View.GONE){
				ll_progess.setVisibility(View.VISIBLE);

			}
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Empties the page body so the failed page is not shown behind the failure view.
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
			if(ll_progess.getVisibility() == View.VISIBLE){
				ll_progess.setVisibility(View.GONE);
			}
			if(ll_loadfail.getVisibility() == View.GONE){
				ll_loadfail.setVisibility(View.VISIBLE);
			}
			
		}

	}

	/**
	 * WebChromeClient
	 * 
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the loading view hides; below that it is shown again if hidden, and the bar
			// is updated.
			if (newProgress == 100) {
				ll_progess.setVisibility(View.GONE);
			} else {
				if(ll_progess.getVisibility() == View.GONE){
					ll_progess.setVisibility(View.VISIBLE);
				}
				pb_loading.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
