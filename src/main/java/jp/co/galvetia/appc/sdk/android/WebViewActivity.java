/*
 * Shows a web page in a WebView and exposes this activity to the page's JavaScript under the name
 * "SDK". onStart reads the "type" and "pr_type" extras, picks a detail URL (with "ad_apps_id") or
 * a list URL, and builds a fresh WebView. That WebView keeps https links inside itself and hands
 * every other scheme to an ACTION_VIEW intent. The page can call back to register an install
 * through AppControler, open the agreement screen through AppClient, or ask whether a package is
 * installed. mySdk, ad_apps_id and pr_type are set in onStart, so the JavaScript callbacks rely on
 * onStart having run.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.CustomWebViewClient;

public class WebViewActivity extends Activity {

	private WebView web;
	 private AppControler mySdk =  null;
	 /**
	  * Stays empty unless type is "detail"; registCpiByStaffReview uses the empty check to decide
	  * whether to send it.
	  */
	 private String	ad_apps_id	= "";
	 private String type = "";
	 private String pr_type = "";
	 private String url = "";
	 
	  
	@Override
	  public void onResume() {
	    super.onResume();
	    
	    
	    // アプリ情報
	    String package_name = getPackageName();
	    url = "https://android.giveapp.jp/PrDetail/?media_pn="+package_name+"&version=2.2.1&pr_type="+pr_type;
	  }
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	     mySdk = AppControler.getIncetance(this,new Intent(""));
    }

	
	 @Override
	  public void onStart() {
	    super.onStart();
	    
	    // Fetched again on each start, so mySdk is set before any page callback uses it.
	    mySdk = AppControler.getIncetance(this,new Intent(""));
	    
	    Intent intent = getIntent();
	    
	    // The launching Intent must carry extras with "type" and "pr_type"; type is compared next,
	    // so it must be non-null.
	    type = intent.getExtras().getString("type");
	    pr_type = intent.getExtras().getString("pr_type");
	    
	    
	    String package_name = getPackageName();
	    // Only "detail" selects the per-ad URL; any other value, such as "list", gets the list
	    // URL.
	    if(type.equals("detail")){
	    	// 広告詳細
	    	ad_apps_id = intent.getExtras().getString("ad_apps_id");
	    	
	    	// type=detail のときのURL
	    	url = "https://android.giveapp.jp/PrDetailTest/"+ad_apps_id+"/?media_pn="+package_name+"&version=2.2&pr_type="+pr_type;
	    	
	    	
	    	
	    	
	    	 
	    }else{
	    	// type=list のときのURL
	    	url = "https://android.giveapp.jp/PrDetailTest/?media_pn="+package_name+"&version=2.2.2&pr_type="+pr_type+"&utm_source=appc&utm_medium=android&utm_term="+pr_type+"&utm_content=textlink&utm_campaign=appc2.2.2";
	    	
	    } 
	    
	    
	    // webview を作成する
	    if (web != null) web.destroy();
	    // onStart runs again after each onStop, so the old view is destroyed above and a new one
	    // is built here.
	    web=new WebView(this);
	    
	    // JavaScript を利用可能にする
	    web.getSettings().setJavaScriptEnabled(true);
	    

	    
	    // JavaオブジェクトをJavaScriptの名前SDKで参照できるようにする
	    web.addJavascriptInterface(this, "SDK");
	    web.setWebViewClient(new CustomWebViewClient());
	    // WebViewを画面に表示する
	    setContentView(web);
	    
	    
	    
	    web.setWebViewClient(new CustomWebViewClient() {
	    	// For example, an "https:" link returns false and the WebView loads it, while an
	    	// "http:" or "market:" link is sent out as ACTION_VIEW.
	    	@Override public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	    		boolean bResult = false;
	    		
	    		// https はWebView内で読み込み、それ以外は外部に渡す
	    		 if (url.startsWith("https:")) {
	    			 bResult = false;
	    		 } else {
	    		 Uri uri = Uri.parse(url);
	    		 Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    		 try {
	    			 startActivity(i);
	    		 } catch (ActivityNotFoundException e) {
	    			 // どのアプリも扱わないリンクはこのページに留まる
	    		 }

	    		 
	    		 // Returns true even when no app takes the link, so the WebView never tries to
	    		 // load a non-https URL itself.
	    		 bResult = true;
	    		 }
	    		 
	    		 return bResult;
	    		}
	    	
	    });
	    
	    // WebViewの設定
	    WebSettings ws = web.getSettings();
	    ws.setJavaScriptEnabled(true);
	    ws.setPluginsEnabled(true);

	    // 100%の大きさ
	    web.setInitialScale(100);

	    // スクロールバー
	    web.setVerticalScrollbarOverlay(true);

	    // キャッシュを無効化
	    ws.setCacheMode( WebSettings.LOAD_NO_CACHE );
	    
	    web.loadUrl( url );
	    web.requestFocus();
	    
	    
	  }
	
	 @Override 
	 public void onDestroy() {
		 if (web != null) web.destroy();
		 super.onDestroy();
	 }
	 
	 @Override 
	 public void onPause() {
		 super.onPause();
	 }
	 
	 
	 /**
	  * アプリインストール時の通知を出す
	  * JavaScriptから呼ばれる
	  * @param param 対象パッケージ名
	  * @param url リダイレクト先URL
	  */
	 @JavascriptInterface
	 public void registCpiByStaffReview(String param,String url){
			 
			 // 登録処理
		     HashMap<String,String> post_dt = new HashMap<String, String>();
			 post_dt.put("target_package", param);
			 
			 post_dt.put("redirect_url", url);
			 
			 
			 // The ad id is sent only when it came from a detail page.
			 if(!ad_apps_id.equals("")){
				 post_dt.put("ad_apps_id", ad_apps_id);	
			 }
			 
			 // pr_type from the launching Intent goes along, so the registration carries the same
			 // type as the page URL.
			 mySdk.registCPI_Move2Market(WebViewActivity.this,post_dt, pr_type); 
	 }
	 
	 
	 @JavascriptInterface
	 public void DisplayAgreement(){
		 
		 AppClient ac = new AppClient(this);
		 // A new AppClient is made per call; the empty second argument is passed as is.
		 ac.goToAgreement(this, "");
		 
		 
	 }
	 
	 @JavascriptInterface
	 public String checkInstalledApps(String ad_package){
		 
		 Log.d("giveapp","checkInstalledApps = 1");
		 // Set to "1" when getApplicationInfo finds the package and "0" when it throws
		 // NameNotFoundException; the page gets that string back.
		 String FLG="";
		     PackageManager pkgMgr = getPackageManager();
		     try {

		         pkgMgr.getApplicationInfo( ad_package, 0);
		         Log.d("giveapp","checkInstalledApps = 1");
	         	FLG = "1";
		     } catch (PackageManager.NameNotFoundException e) {
		         Log.d("giveapp","checkInstalledApps = 0");
		        FLG = "0";
		     } 
		 
		 return FLG;
	 }
	 
}
