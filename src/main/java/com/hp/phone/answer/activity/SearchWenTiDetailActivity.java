/*
 * Shows the HTML of one search result, passed in the "htmls" extra, in a WebView with JavaScript
 * enabled. The WebViewClient hides the page and shows a loading dialog when loading starts, then
 * shows the page and dismisses the dialog when loading finishes.
 */
package com.hp.phone.answer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;

import java.io.File;

public class SearchWenTiDetailActivity extends BaseActivity {
	private WebView webView;// mathJax加载工具
	private LoadingDialog loadingDialog;// 进度条
	private String javaOldPath = "../Math/MathJax.js";// 公用mathjax路径
	private String javaNewPath = "/Math/MathJax.js";// 内存卡修改后的路径
	private String javaOldHead = "<HEAD>";// 通用网页头
	private String javaNewHead = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";// 修改后网页头
	private String javaoldWord = "<BODY";// 通用文档前端
	private String javanewWord = "<BODY STYLE=\"BACKGROUND-COLOR:#";// 修改后文档前端
	private String html;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_wentidetail);
		webView = (WebView) this.findViewById(R.id.wenTiDetail);
		// 标题
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("问题详情");
		// 获取传值
		Intent i = getIntent();
		// The value is the Htmls field of the result tapped in SearchActivity.
		html = i.getExtras().getString("htmls");
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true); // 设置js可用
		set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// ----------------------------------------------------------------------
		webView.setWebViewClient(new WebViewClient() {
			// 加载完毕后调用
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				stopLoadingDialog();
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.INVISIBLE);
				startLoadingDialog("加载中，请稍后...");
			}
		});
		// With a null base URL, relative paths in the page resolve against about:blank instead of
		// a real location.
		webView.loadDataWithBaseURL(null, html
				, "text/html", "utf-8", null);
	}
	/**
	 * 显示进度条
	 * 
	 * @param LoadingStr
	 */
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this, R.style.LoadingCloseStyle);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	/**
	 * 停止进度条
	 */
	void stopLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Nulled so the next start call builds a fresh dialog with its own message.
		loadingDialog = null;
	}
	
	/**
	 * 用于加载JS路径
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getJsScriptPath() {
		File mathJaxFile = new File("/hpdata/Math");
		File mathJaxFileSd = new File("/mnt/sdcard/Math");

		if (mathJaxFile.exists()) {
			return "/hpdata";
		} else if (mathJaxFileSd.exists()) {
			return ("/mnt/sdcard");
		}
		return "http://onlineqa.example";
	}
}
