/*
 * Shows a web page whose URL arrives in the launching intent's "url" extra, with a spinner until
 * the page finishes loading. Navigation to any URL containing the app's deep-link scheme is not
 * loaded; the URL is instead handed back to the caller as an activity result keyed by RNAdaBot
 * constants, and the activity finishes. The window is marked secure while paused and unmarked on
 * resume.
 */
package com.garvivo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.garvivo.JSBridge.RNAdaBot;

import io.embrace.android.embracesdk.internal.instrumentation.bytecode.WebViewClientBytecodeEntrypoint;

public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.webview_activity);
        RelativeLayout webViewLayout = findViewById(R.id.webviewRelativeLayout);
        // Touches are dropped while another window covers this layout, so an overlay cannot pass
        // taps through to the page.
        webViewLayout.setFilterTouchesWhenObscured(true);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // contains matches the scheme anywhere in the URL, including inside query
                // parameters.
                if (url.contains("exampleapp://")) {
                    Intent data = new Intent();
                    data.putExtra(RNAdaBot.DEEPLINK, url);
                    setResult(RNAdaBot.WEBVIEW_ACTIVITY_RESULT, data);
                    finish();
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;  // default value
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reports the page start to Embrace's WebView tracking.
                WebViewClientBytecodeEntrypoint.onPageStarted(url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE while paused keeps the page out of the recent-apps thumbnail and
        // screenshots; onResume clears it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: { // Respond to the action bar's Up/Home button
                // Up returns to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
