/*
 * Robolectric tests that call TickerActivity's static methods and check what each one leaves in
 * Android's services, windows and started intents, read back through Robolectric shadows. start()
 * builds a fresh activity before every test, and the static calls are checked against that
 * activity's services. Calls that act on the window, toasts or orientation are checked only after
 * idle() has run the main looper's queued work. The calendar tests either register the stub
 * calendar provider or leave it out, to cover both answers of checkEvent.
 */
package hcl.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.providers.calendar.CalendarProvider;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralverex.hcl.WebViewer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TickerActivityTest
{
    /**
     * Rebuilt by start() before every test, so no window flag, orientation or started intent
     * carries over from one test to the next.
     */
    private TickerActivity activity;

    @Before
    public void start()
    {
        // setup() takes the activity through create, start and resume, so it is live and visible
        // before any static method is called.
        activity = Robolectric.buildActivity(TickerActivity.class).setup().get();
    }

    /**
     * Turns a 1-based month into Calendar's 0-based one: millis(2026, 12, 24, 18, 30) sets month
     * 11, December, in the default time zone.
     */
    private static long millis(int year, int month, int day, int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        // set() below leaves milliseconds alone, so without clear() the current millisecond would
        // leak into the result and break exact comparisons.
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    private void idle()
    {
        // Runs the runnables queued on the paused main looper; assertions on work posted to the UI
        // thread would otherwise see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void isTheLauncherActivity()
    {
        // Resolved from the manifest's launcher entry for the package, so the test fails if
        // another activity is marked as the launcher.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("hcl.ticker");
        assertEquals(TickerActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void vibrate()
    {
        assertEquals(TickerActivity.TRUE, TickerActivity.vibrate(250));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag()
    {
        assertEquals(TickerActivity.TRUE, TickerActivity.keepScreenOn(true));
        idle();
        // FLAG_KEEP_SCREEN_ON is tested as a single bit of the window flags, since other flags may
        // be set as well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        TickerActivity.keepScreenOn(false);
        idle();
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void toast()
    {
        assertEquals(TickerActivity.TRUE, TickerActivity.toast("Ticker"));
        idle();
        assertEquals("Ticker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationPortraitRequestsOrientationAndReportsTrue()
    {
        assertEquals(TickerActivity.TRUE, TickerActivity.orientationPortrait(true));
        idle();
        // true requests sensor portrait, false returns to plain sensor rotation; both calls answer
        // TRUE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(TickerActivity.TRUE, TickerActivity.orientationPortrait(false));
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void createNotificationPostsNotificationZero()
    {
        assertEquals(TickerActivity.TRUE, TickerActivity.createNotification("Goal", "1:0", 0xFF00FF00));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0; the second call later in this test reuses that
        // id.
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("Goal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1:0", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Goal", n.tickerText.toString());
        assertEquals(R.drawable.hcl_small3, n.getSmallIcon().getResId());
        assertEquals(0xFF00FF00, n.ledARGB);
        // A non-zero light colour turns the LED on for 500 ms.
        assertEquals(500, n.ledOnMS);
        // Tapping the notification opens TickerActivity again.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TickerActivity.class.getName(), tap.getComponent().getClassName());

        // light 0 keeps the LED off, and the new notification replaces the old one
        TickerActivity.createNotification("Final", "2:1", 0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(0, shadowOf(manager).getNotification(0).ledOnMS);
    }

    @Test
    public void getSystemInfo()
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(Build.VERSION.SDK_INT, TickerActivity.getSystemInfo("sdk"));
        assertEquals(metrics.densityDpi, TickerActivity.getSystemInfo("dpi"));
        // ydpi is a float, so the expected value is truncated the same way, e.g. 160.9 gives 160.
        assertEquals((int) metrics.ydpi, TickerActivity.getSystemInfo("ydpi"));
        assertEquals(metrics.widthPixels, TickerActivity.getSystemInfo("screenx"));
        assertEquals(metrics.heightPixels, TickerActivity.getSystemInfo("screeny"));
        assertEquals(-2, TickerActivity.getSystemInfo("battery"));
    }

    @Test
    public void openURLStartsWebViewerOrTheViewIntent()
    {
        assertEquals(1, TickerActivity.openURL("http://localhost/table", true));
        // getNextStartedActivity removes the intent it returns, so the next call below sees only
        // the intent from the second openURL.
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewer.class.getName(), internal.getComponent().getClassName());
        assertEquals("http://localhost/table", internal.getStringExtra("URL"));
        assertEquals("1", internal.getStringExtra("internal"));

        // With internal false the page goes to whatever app handles ACTION_VIEW instead of
        // WebViewer; the call still answers 1.
        assertEquals(1, TickerActivity.openURL("http://localhost/table", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/table"), view.getData());
    }

    @Test
    public void addEventOpensTheCalendarInsertScreen()
    {
        assertEquals(1, TickerActivity.addEvent("Match", "Stadium", 2026, 12, 24, 18, 30, 90));
        Intent insert = shadowOf(activity).getNextStartedActivity();
        // Built with the same local calendar as addEvent's arguments, so the time zone cancels
        // out; the end is 90 minutes later, begin + 5,400,000 ms.
        long begin = millis(2026, 12, 24, 18, 30);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        assertEquals(begin + 90 * 60 * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1));
        assertEquals("Match", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Stadium", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void checkEventCountsTheEventsStartingInItsWindow()
    {
        // Registers the stub under the calendar authority so the content resolver can reach it;
        // without this checkEvent finds no provider, as in the last test.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long at = millis(2026, 12, 24, 18, 30);
        // Starts one minute before, exactly at, 29 and 31 minutes after 18:30; with a 30-minute
        // window only the second and third count, so the start is inclusive and both outer events
        // fall outside.
        for (long start : new long[]{at - 60 * 1000, at, at + 29 * 60 * 1000, at + 31 * 60 * 1000})
        {
            ContentValues event = new ContentValues();
            // Column names must match the stub's events table, which takes raw column names.
            event.put("calendar_id", 1);
            event.put("title", "Match");
            event.put("dtstart", start);
            event.put("dtend", start + 60 * 60 * 1000);
            activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        }
        assertEquals(2, TickerActivity.checkEvent(2026, 12, 24, 18, 30, 30));
    }

    @Test
    public void checkEventWithoutCalendarProviderAnswersZero()
    {
        // No provider is registered in this test, and checkEvent is expected to answer 0 rather
        // than throw.
        assertEquals(0, TickerActivity.checkEvent(2026, 12, 24, 18, 30, 30));
    }
}
