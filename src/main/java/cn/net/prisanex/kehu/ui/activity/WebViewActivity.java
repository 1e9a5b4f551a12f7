/*
 * Shows a web page whose title, url and optional query come from Intent extras. JavaScript is on,
 * and a plain WebViewClient keeps link clicks inside this view.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;

public class WebViewActivity extends BaseActivity {

	ImageView mIVBack;

	TextView mTVTitle;

	WebView mWebView;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);

		mIVBack=getViewById(R.id.back);

		mTVTitle=getViewById(R.id.title);
		mTVTitle.setText(getIntent().getStringExtra("title"));

		mWebView=getViewById(R.id.webview_wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		String url=getIntent().getStringExtra("url");
		String param=getIntent().getStringExtra("param");
		if (!TextUtils.isEmpty(param)) {
			// param is added as typed after a ?, so a url ending in Api/Static/price with param
			// fid=1 loads Api/Static/price?fid=1; an empty or missing param leaves url unchanged.
			url+="?"+param;
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected void setListener() {
		mIVBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			finish();
		}
	}

}
