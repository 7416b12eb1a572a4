/*
 * Binds the web_page_popup_view_msgcenter layout: a FrameLayout root holding a close ImageView and
 * a WebView. inflate builds the layout and passes it to bind, which looks up the two children by
 * id and throws on the first one missing. The frameLayout field is the root view itself rather
 * than a separate child.
 */
package com.elmedor.cebo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmedor.cebo.R;

public final class WebPagePopupViewMsgcenterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  /**
   * Holds the same object as rootView, publicly exposed.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final WebView webView;

  private WebPagePopupViewMsgcenterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView closeBtn, @NonNull FrameLayout frameLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.frameLayout = frameLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPagePopupViewMsgcenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebPagePopupViewMsgcenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent supplies layout params only; a true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.web_page_popup_view_msgcenter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPagePopupViewMsgcenterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still holding that view's id, so the exception names
    // the first missing view: closeBtn, then webView.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, so it has no missing-view check; a root
      // that is not a FrameLayout throws ClassCastException here.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebPagePopupViewMsgcenterBinding((FrameLayout) rootView, closeBtn, frameLayout,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
