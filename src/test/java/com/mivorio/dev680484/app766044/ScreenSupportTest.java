/*
 * Robolectric tests fix how screen support code behaves. They cover when an interstitial runs its
 * follow-up action relative to the ad, and that banner areas stay hidden and are hidden again
 * after an interstitial. They also check that one Glide module is declared and its bitmap format
 * takes effect, and that the audio receiver clears the paused item only while one is awaited.
 * ScriptedInterstitial passes every readiness check and fixes the ad's outcome, recording "ad" and
 * "action" in call order. The audio test sets the shared static fields of InterstitialHelperBase
 * itself before each check.
 */
package com.mivorio.dev680484.app766044;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screens rest on: the interstitial's timing, the banner area, the Glide module and the
 * audio receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {

    /**
     * An interstitial whose timing and outcome the test picks; it logs the ad and the action.
     */
    static final class ScriptedInterstitial extends InterstitialHelperBase {
        /**
         * Entries are appended in call order, so the tests compare the whole list to check
         * ordering and that the action ran once.
         */
        final List<String> log = new ArrayList<>();
        /**
         * One of the ActionTiming constants, handed back through getState() to choose when the
         * action runs.
         */
        final int state;
        /**
         * Returned by showAd(); false makes the ad fail to appear.
         */
        final boolean adShows;

        ScriptedInterstitial(int state, boolean adShows) {
            this.state = state;
            this.adShows = adShows;
        }

        /**
         * A null activity is fine here because canShowFor() accepts any activity. Returning the
         * log lets a test compare right after showing.
         */
        List<String> show() {
            show(null, new Runnable() {
                @Override
                public void run() {
                    log.add("action");
                }
            });
            return log;
        }

        @Override protected boolean isReady() { return true; }
        @Override protected boolean canShowFor(Activity activity) { return true; }
        @Override protected boolean isEnabled(Context context) { return true; }
        @Override protected int getState() { return state; }
        @Override protected void dismiss() { }

        @Override
        protected boolean showAd(Activity activity) {
            log.add("ad");
            return adShows;
        }
    }

    @Test
    public void interstitialRunsTheActionOnceAtItsTiming() {
        // BEFORE_SHOW runs the action before showAd() is called; AFTER_SHOW runs it after.
        assertEquals("[action, ad]", new ScriptedInterstitial(ActionTiming.BEFORE_SHOW, true).show().toString());
        assertEquals("[ad, action]", new ScriptedInterstitial(ActionTiming.AFTER_SHOW, true).show().toString());

        // With ON_STOP the action waits for the host to stop: onFailed() does not trigger it, and
        // a second onHostStopped() does not repeat it.
        ScriptedInterstitial onStop = new ScriptedInterstitial(ActionTiming.ON_STOP, true);
        assertEquals("[ad]", onStop.show().toString());
        onStop.onFailed();
        assertEquals("[ad]", onStop.log.toString());
        onStop.onHostStopped();
        onStop.onHostStopped();
        assertEquals("[ad, action]", onStop.log.toString());

        // With ON_STOP_OR_FAILURE, onFailed() runs the action, and the later stop adds nothing.
        ScriptedInterstitial onFailure = new ScriptedInterstitial(ActionTiming.ON_STOP_OR_FAILURE, true);
        onFailure.show();
        onFailure.onFailed();
        onFailure.onHostStopped();
        assertEquals("[ad, action]", onFailure.log.toString());

        // When showAd() returns false, the action runs straight away, even with ON_STOP timing.
        assertEquals("[ad, action]", new ScriptedInterstitial(ActionTiming.ON_STOP, false).show().toString());
    }

    @Test
    public void bannerAreaFollowsAdPolicyAndRefresh() {
        // Both screens keep the banner area GONE, since AdBanner places no ad.
        Gallery134825 grid = Robolectric.buildActivity(Gallery134825.class).setup().get();
        assertEquals(View.GONE, grid.findViewById(R.id.contentAdLayout).getVisibility());
        Gallery134825_Content viewer = Robolectric.buildActivity(Gallery134825_Content.class).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.contentAdLayout).getVisibility());

        // The interstitial refreshes the banner of the screen that AdBanner served last.
        View viewerBanner = viewer.findViewById(R.id.contentAdLayout);
        // The viewer was built after the grid, so AdBanner last served the viewer. Making its
        // banner visible shows that the refresh reset it.
        viewerBanner.setVisibility(View.VISIBLE);
        new ScriptedInterstitial(ActionTiming.AFTER_SHOW, false).show();
        assertEquals(View.GONE, viewerBanner.getVisibility());
    }

    @Test
    public void glideModuleIsDeclaredAndApplied() throws Exception {
        // ManifestParser reads the Glide module declarations from the application manifest.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        Gallery134825 grid = Robolectric.buildActivity(Gallery134825.class).setup().get();
        ImageView thumbnail = (ImageView) ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0)
                .findViewById(R.id.thumbnail);
        GalleryStartTest.assertShowsPhoto("Gallery134825/gallery_0/red.png", thumbnail);
        // Glide 3 decodes opaque photos as RGB_565 unless told to prefer ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void audioReceiverKeepsPausedItemOnlyWhileAwaitingOne() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        Context context = RuntimeEnvironment.getApplication();
        AudioItem earlier = new AudioItem();
        Intent paused = new Intent("").putExtra("", "Paused");

        // Not awaiting an item, so a matching paused broadcast must leave currentAudio untouched.
        InterstitialHelperBase.currentAudio = earlier;
        InterstitialHelperBase.awaitingAudioItem = false;
        receiver.onReceive(context, paused);
        assertSame(earlier, InterstitialHelperBase.currentAudio);

        InterstitialHelperBase.awaitingAudioItem = true;
        // An intent with a different action is ignored even while awaiting: the item and the flag
        // stay.
        receiver.onReceive(context, new Intent("other").putExtra("", "Paused"));
        assertSame(earlier, InterstitialHelperBase.currentAudio);
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        // A matching paused broadcast while awaiting clears the item and ends the wait.
        receiver.onReceive(context, paused);
        assertNull(InterstitialHelperBase.currentAudio);
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }
}
