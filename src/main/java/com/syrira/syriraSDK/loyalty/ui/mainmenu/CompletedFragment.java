/*
 * Shows a single image whose URL arrives through the fragment arguments. newInstance stores the
 * URL, onCreate reads it back into imageUrl, and onViewCreated passes it to the SDK's shared image
 * loader together with the inflated ImageView.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;

public final class CompletedFragment extends Fragment {
    private String imageUrl;

    public static CompletedFragment newInstance(String imageUrl) {
        CompletedFragment fragment = new CompletedFragment();
        Bundle args = new Bundle();
        args.putSerializable("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, imageUrl stays null. With arguments but no "image_url" entry, the
        // empty-string default is used instead.
        if  (getArguments() != null)
            imageUrl = getArguments().getString("image_url", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.completed_image);
        // This runs after onCreate, so imageUrl has already been read (or is still null) when the
        // loader gets it.
        Syrira.getInstance().getImageLoader().loadImage(imageUrl, imageView);
    }
}
