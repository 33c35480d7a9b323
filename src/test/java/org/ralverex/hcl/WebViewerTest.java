/*
 * Robolectric tests for WebViewer in its two modes. The internal mode gets its intent from
 * TickerActivity.openURL, so the extras match what the app sends, and the test drives the page
 * client by hand to watch the spinner. The second test starts WebViewer with no extras and expects
 * the fallback page with no client and no spinner.
 */
package org.ralverex.hcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;

import hcl.ticker.TickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest
{
    @Test
    public void internalModeShowsTheSpinnerWhileAPageLoads()
    {
        // A live TickerActivity is needed first, because openURL starts WebViewer from it; the
        // captured intent is then replayed into a new WebViewer.
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();
        TickerActivity.openURL("http://localhost/table", true);
        Intent intent = shadowOf(ticker).getNextStartedActivity();
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();

        assertEquals("http://localhost/table", shadowOf(viewer.view).getLastLoadedUrl());
        assertTrue(viewer.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The spinner must sit second in the layout, above the web view, to cover the page.
        assertSame(viewer.wait, viewer.layout.getChildAt(1));
        WebViewer.WebEvents client = (WebViewer.WebEvents) shadowOf(viewer.view).getWebViewClient();
        client.onPageStarted(viewer.view, "http://localhost/table", null);
        // The spinner is fully shown while a page loads and fully hidden after it finishes.
        assertEquals(1F, viewer.wait.getAlpha(), 0F);
        client.onPageFinished(viewer.view, "http://localhost/table");
        assertEquals(0F, viewer.wait.getAlpha(), 0F);
        client.onPageStarted(viewer.view, "http://localhost/next", null);
        // A load error hides the spinner even though the page never finished.
        client.onReceivedError(viewer.view, -2, "lookup failed", "http://localhost/next");
        assertEquals(0F, viewer.wait.getAlpha(), 0F);
    }

    @Test
    public void withoutExtrasItLoadsTheDefaultPageWithNoClientOrSpinner()
    {
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class).setup().get();
        assertEquals("http://www.google.de", shadowOf(viewer.view).getLastLoadedUrl());
        assertFalse(viewer.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNull(shadowOf(viewer.view).getWebViewClient());
        // No spinner is created at all in this mode, so wait stays null.
        assertNull(viewer.wait);
    }
}
