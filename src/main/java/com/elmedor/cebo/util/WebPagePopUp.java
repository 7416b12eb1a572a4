/*
 * Shows a web page inside a FrameLayout, with a progress bar while the page loads and an optional
 * close button. The full constructor inflates one of two layouts, loads the URL with the given
 * headers, and installs a WebViewClient. That client reloads a URL that contains '#' once, makes
 * the page transparent in message-center mode, and can send navigations out to other apps. The
 * three standard constructors only call super, so they inflate no layout.
 */
package com.elmedor.cebo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elmedor.cebo.R;
import com.elmedor.cebo.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class WebPagePopUp extends FrameLayout {

    /**
     * Toggled by onPageFinished so that a URL containing '#' is loaded a second time exactly once.
     */
    boolean fragmentLoaded = false;
    boolean showMsgCenter = false;

    public WebPagePopUp(Context context) {
        super(context);
    }

    public WebPagePopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebPagePopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * headers must be non-null, since it is used both for loadUrl and containsKey.
     */
    public WebPagePopUp(Context context, String urlToOpen, final Map<String, String> headers, boolean alwaysShowScrollBars, boolean hideCloseButton, boolean showMsgCenter){
        super(context);

        this.showMsgCenter = showMsgCenter;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (showMsgCenter) {
            inflater.inflate(R.layout.web_page_popup_view_msgcenter, this, true);
        } else {
            inflater.inflate(R.layout.web_page_popup_view, this, true);
        }

        final WebView webView = findViewById(R.id.webView);

        if(alwaysShowScrollBars) {
            webView.setScrollbarFadingEnabled(false);
        }

        if (showMsgCenter) {
            setBackgroundColor(Color.TRANSPARENT);
            // A software layer is used while the transparent page loads; on API 26 and later,
            // onPageFinished switches the view to a hardware layer.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = getResources().getDisplayMetrics().density;
            // Width in dp, for example 1800 px at density 2 gives 900 dp. That is not over 900, so
            // no shift happens.
            float dpWidth  = metrics.widthPixels / density;

            if(dpWidth > 900) {
                FrameLayout.LayoutParams webViewLayoutParams = (LayoutParams) webView.getLayoutParams();
                // The margin is in pixels, so wide screens push the page down by 170 px.
                webViewLayoutParams.topMargin = webViewLayoutParams.topMargin + 170;
                webView.setLayoutParams(webViewLayoutParams);
            }

            // Message-center mode always hides the close button, whatever the caller passed.
            hideCloseButton = true;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlToOpen, headers);

        // The presence of this key in the headers map turns on the navigation handling below; the
        // map is also passed to loadUrl above.
        final boolean shouldOverrideUrlLoading = headers.containsKey("shouldOverrideUrlLoading");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ProgressBar progressBar = findViewById(R.id.progress_bar);
                if(progressBar != null){
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace: "page#a" finishes with the flag false, so it is loaded again and the flag
                // set. When that load finishes the else branch runs and resets the flag, which
                // stops a loop.
                if(url.contains("#") && !fragmentLoaded){
                    webView.loadUrl(url);
                    fragmentLoaded = true;
                }else{
                    fragmentLoaded = false;
                }
                if (showMsgCenter) {
                    // Runs script in the loaded page to clear its body background, so the
                    // transparent view shows through.
                    view.loadUrl("javascript:(function() { " +
                            "document.body.style.background='transparent'; " +
                            "})()");
                }

                ProgressBar progressBar = findViewById(R.id.progress_bar);
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlToOpen) {

                // Without the flag the WebView loads every navigation itself.
                if(!shouldOverrideUrlLoading){
                    return false;
                }

                try {
                    Uri uri = Uri.parse(urlToOpen);
                    // A null scheme throws here, and the outer catch then returns false.
                    if (uri != null && uri.getScheme().equals("uairship")) {
                        try {
                            String decodeUrl = URLDecoder.decode(urlToOpen, "UTF-8");
                            // Only the text after the first '=' is kept and its double quotes are
                            // stripped: "x?u=\"y\"" gives "y".
                            int uriStart = decodeUrl.indexOf("=");
                            if (uriStart != -1) {
                                decodeUrl = decodeUrl.substring(uriStart + 1);
                                decodeUrl = decodeUrl.replace("\"", "");
                                uri = Uri.parse(decodeUrl);
                                if(!Utils.canOpenUri(uri, getContext())){
                                    // Returning true consumes the navigation, so neither the
                                    // WebView nor another app opens it.
                                    return true;
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    // Any other URL, or a "uairship" URL with no '=' in it, is handed to an
                    // ACTION_VIEW activity. Returning true keeps the WebView from loading it.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // If no activity can be started, the false below lets the WebView load the URL
                    // itself.
                    e.printStackTrace();
                }
                return false;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the WebView's own handling.
                webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); //hide virtual buttons
                return false;
            }
        });

        // With the layouts' closeBtn missing this would throw, so both layouts need a view with
        // that id.
        if(hideCloseButton){
            ImageView closeBtn = findViewById(R.id.closeBtn);
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the button up on each call, so callers can attach a close action even when it is
     * hidden.
     */
    public ImageView getCloseBtn(){
        return findViewById(R.id.closeBtn);
    }

    public WebView getWebView() {
        return findViewById(R.id.webView);
    }
}
