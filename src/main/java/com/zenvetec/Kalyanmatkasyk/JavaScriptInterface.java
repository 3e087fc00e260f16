package com.zenvetec.Kalyanmatkasyk;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptInterface {
    Context context;

    // Reference to the WebView
    private WebView webView;

    // Constructor to initialize WebView
    public JavaScriptInterface(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
        
    }

    /**
     * The page's JavaScript calls this on a WebView background thread, so starting the activity is
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void closeWebView() {
        // Called from JavaScript to leave the WebView page
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Start ZENVETECAddPoint
                Intent intent = new Intent(context, ZENVETECAddPoint.class);
                // If ZENVETECAddPoint is already in the task, the activities above it, including
                // this page, are finished. The context must be an Activity, because no NEW_TASK
                // flag is set.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }
}
