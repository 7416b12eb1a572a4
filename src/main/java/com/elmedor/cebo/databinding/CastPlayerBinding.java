/*
 * Binds the cast_player layout, whose root is a LinearLayout containing a VideoView with id
 * playerView. inflate builds the layout and hands it to bind, which finds the view and fails at
 * once if it is absent.
 */
package com.elmedor.cebo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmedor.cebo.R;

public final class CastPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VideoView playerView;

  private CastPlayerBinding(@NonNull LinearLayout rootView, @NonNull VideoView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params only; the view is
    // added afterwards when requested. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.cast_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastPlayerBinding bind(@NonNull View rootView) {
    // id holds the id being looked up. A failed lookup breaks out of the labelled block with id
    // still set, so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.playerView;
      VideoView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new CastPlayerBinding((LinearLayout) rootView, playerView);
    }
    // The resource name turns the numeric id into a readable name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
