/*
 * Opens the payment URL, with the amount and username extras appended as encoded query parameters,
 * in a WebView whose script can call back into the app through the registered interface.
 */
package com.zenvetec.Kalyanmatkasyk;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web payment page for the "amount" and "username" extras. The page's script reaches
 * JavaScriptInterface as "Android".
 */
public class imb_payment extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imb_payment);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so that the page can reach the interface once it loads.
        webView.addJavascriptInterface(new JavaScriptInterface(webView, this), "Android");

        webView.loadUrl(Uri.parse(getString(R.string.payment_url)).buildUpon()
                .appendQueryParameter("amount", getIntent().getStringExtra("amount"))
                .appendQueryParameter("username", getIntent().getStringExtra("username"))
                .build()
                .toString());
    }
}
