/*
 * Loads a fixed remote page into the layout's WebView with JavaScript on, and uses a WebViewClient
 * to decide per link: addresses starting with the checked prefix are handed to whatever app
 * handles an ACTION_VIEW intent, and every other link stays inside the WebView.
 */
package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Amazon extends Activity {
    Context context;
    SharedPreferences sP;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview1);
        context=this;
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        WebView myWebView = findViewById(R.id.webview);
        myWebView.loadUrl("https://www.shop-links.example/amazon.php?app_name=retirement");
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Amazon links open outside the WebView
                String url = request.getUrl().toString();
                // Returning true tells the WebView the load was handled, so it stays on the
                // current page while the other app opens; returning false lets the WebView load
                // the link itself.
                if(url != null && url.startsWith("https://www.amazon")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        myWebView.getSettings().setJavaScriptEnabled(true);


    }


}
