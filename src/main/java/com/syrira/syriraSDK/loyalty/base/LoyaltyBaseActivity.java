package com.syrira.syriraSDK.loyalty.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.presenter.BasePresenter;
import com.syrira.syriraSDK.loyalty.base.refresh.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.EventTracker;

import java.util.Locale;

/**
 * The loyalty screens' base: shows the screen's layout with its title, close button and background
 * from the loyalty theme, and runs the screen's refresh action each time it resumes (subclasses
 * build their view model after super.onCreate).
 */
public abstract class LoyaltyBaseActivity extends AppCompatActivity {
    /** The key of the server's texts and image URLs, e.g. "en_US". */
    protected String language;
    protected LoyTheme loyTheme;
    protected LocalizedStrings translator;
    protected WPTextView titleView;
    protected View closeButton;
    protected WPImageView backgroundView;
    /** The SDK, for its analytics. */
    protected Syrira session;
    protected boolean rtl;
    protected EventTracker eventTracker;

    public abstract int getLayoutId();

    /** What loads the screen's data; null when the screen loads it itself. */
    public RefreshAction getRefreshAction() {
        return null;
    }

    public abstract String getScreenName();

    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, so an activity recreated after a language change gets the new key.
        language = Locale.getDefault().toString();
        loyTheme = LoyaltyManager.getInstance().loyTheme;
        translator = new LocalizedStrings(this, LoyaltyManager.getInstance());
        session = Syrira.getInstance();
        rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        eventTracker = EventTracker.getInstance(this);
        // The views below can only be found after this; before it, findViewById gives null.
        setContentView(getLayoutId());
        // Null when the layout has no screen_title, so showTitle and setScreenTitle need a layout
        // that has one.
        titleView = findViewById(R.id.screen_title);
        backgroundView = findViewById(R.id.background_view);
        closeButton = findViewById(R.id.close_button);
        if (closeButton != null) {
            // Close takes the same path as the system back button.
            closeButton.setOnClickListener(v -> onBackPressed());
            // The theme and any level under it may be null; then the layout's own icon stays.
            WPImage closeIcon = loyTheme != null && loyTheme.getLoyalty() != null && loyTheme.getLoyalty().getIcons() != null
                    ? loyTheme.getLoyalty().getIcons().getCloseIcon() : null;
            // Only a WPImageView can take the loaded icon.
            if (closeIcon != null && closeButton instanceof WPImageView) {
                Syrira.getInstance().getImageLoader().loadImage(closeIcon.getUrl(language), (WPImageView) closeButton);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RefreshAction refresh = getRefreshAction();
        // Runs on every resume, including the first one after onCreate, so the data reloads
        // whenever the user comes back.
        if (refresh != null) refresh.refresh();
    }

    /** The server's title in the screen's language and style. */
    public void showTitle(WPText title) {
        titleView.applyText(title.getText().get(language)).applyStyle(title.getStyle());
    }

    public void setScreenTitle(String title) {
        titleView.applyText(title);
    }

    /** The result of a claim (null or code 200: success); the screen hears its close as ErrorDialogFragment.DialogListener. */
    public void showResultDialog(ApiError result) {
        ErrorDialogFragment.newInstance(result).show(getSupportFragmentManager(), "result");
    }
}
