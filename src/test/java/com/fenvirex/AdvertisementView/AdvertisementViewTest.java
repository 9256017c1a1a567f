/*
 * Builds the banner in a bare activity and feeds it two page addresses and two images from the
 * test server. It then drives time and touch events to check automatic flipping, tap-to-open and
 * swiping. A tap opens the address of whichever image is displayed, so the flip step must run
 * before the tap for b.html to be expected.
 */
package com.fenvirex.AdvertisementView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvirex.AppResources;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The banner: loads its images, flips every 5 s, a tap opens the shown page's address. */
public class AdvertisementViewTest extends AppTest {

    @Test
    public void showsImagesFlipsAndTapOpensPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertisementView banner = new AdvertisementView(activity, null);
        activity.setContentView(banner);
        banner.dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric leaves the window GONE
        // Addresses pair with images by index: child 0 opens a.html, child 1 opens b.html.
        banner.urls = new JSONArray().put("http://127.0.0.1/a.html").put("http://127.0.0.1/b.html");
        AdvertisementViewFlipper flipper = (AdvertisementViewFlipper) banner.findViewById(AppResources.Id.adsViewFlipper);
        flipper.setImageUrl(new JSONArray().put(server.baseUrl() + "img/plan1.jpg").put(server.baseUrl() + "img/plan2.jpg"));
        ((AdvertisementPageControl) banner.findViewById(AppResources.Id.adsIndexLinearLayout)).setPageNum(2);
        banner.setFlipping(false);
        // Waiting for the second image's bitmap means the last image has loaded before time is
        // advanced.
        idleUntil(() -> ((ImageView) flipper.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        assertEquals(0, flipper.getDisplayedChild());

        // Advancing 5100 ms passes one 5 s interval but not two, so exactly one flip happens, from
        // child 0 to child 1.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());

        long t = SystemClock.uptimeMillis();
        // Down at x=20 and up at x=22 within 50 ms moves only 2 px, so it counts as a tap rather
        // than a swipe.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 22, 20, 0));
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b.html", page.getStringExtra("url"));
        AdvertisementWebActivity web = Robolectric.buildActivity(AdvertisementWebActivity.class, page).setup().get();
        assertEquals("http://127.0.0.1/b.html", Shadows.shadowOf((android.webkit.WebView) web.findViewById(AppResources.Id.webview)).getLastLoadedUrl());

        // a swipe to the left shows the next page (wrapping round)
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 200, 20, 0));
        // Moving from x=200 to x=20 is a leftward swipe of 180 px; from child 1 the next page
        // wraps round to child 0.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(flipper.isFlipping());
    }
}
