/*
 * Activity that shows a remote list of other apps in a WebView, with a progress dialog until the
 * page finishes loading. Google Play links open outside the WebView through an ACTION_VIEW intent
 * while other links load in place, and the back key steps back through WebView history before
 * leaving the activity.
 */
package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

public class MoreApps extends Activity {
	
	private WebView mWebView;
	SharedPreferences sP;
	ProgressDialog progressBar;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview1);
		
		sP = PreferenceManager.getDefaultSharedPreferences(this);

		// Dismissed in onPageFinished; the isShowing check there keeps a later page finish from
		// dismissing it a second time.
		progressBar = ProgressDialog.show(MoreApps.this, "Loading", "Just a second...");

		mWebView = findViewById(R.id.webview);
		mWebView.loadUrl("https://apps.example/api/more_apps/1.0/get.php?app=retirement&lang=en&system=android");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
				String url = request.getUrl().toString();
				// Returning true stops the WebView from loading the Play link itself; returning
				// false below lets any other URL load inside the WebView.
				if (url.startsWith("https://play.google")) { //tapped on any of the apps
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					return true; // return true to intercept the link
				}

				return false;
			}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
				}
			}); 
		mWebView.getSettings().setJavaScriptEnabled(true);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when the WebView has history to go back to; otherwise default
		// handling runs, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
