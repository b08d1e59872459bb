package com.mivorio.dev680484.app766044;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens: applies the theme, sets the layout and title, and shows or hides
 * the banner area by isAdAllowed().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be in place before the window is made.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
    }

    /**
     * Call this after onCreate. refreshAds finds the banner area only once the content layout is
     * set.
     */
    protected void initActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        refreshAds();
    }

    /**
     * The app theme, or for a content activity the unpinned detail theme.
     */
    @Override
    public int getThemeResId() {
        // onCreate reads this before super.onCreate, so isContentActivity must not depend on state
        // that onCreate sets up.
        return isContentActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    public void refreshAds() {
        View adLayout = findViewById(R.id.contentAdLayout);
        // A screen without a banner area is left alone.
        if (adLayout != null) {
            adLayout.setVisibility(isAdAllowed() ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract String getActivityType();

    protected abstract boolean isAdAllowed();

    protected abstract boolean isContentActivity();

    protected abstract void setContentLayout();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    /**
     * Decides from the ad type whether a screen may show ads; the type "none" means no ads.
     */
    public static class AdPolicy {
        public boolean isAllowed(Context context, String adType) {
            // Only the exact lowercase "none" blocks ads. A null type allows them.
            return !"none".equals(adType);
        }
    }
}
