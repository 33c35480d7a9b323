/*
 * Hosts the Qt application on Android and gives native code static helpers, each returning an int,
 * for vibration, toasts, screen and orientation flags, notifications, display metrics, opening
 * URLs and calendar access. The constructor stores the activity in a static field and builds the
 * Handler, and every helper relies on both, so none may run before the activity exists. Helpers
 * that must change the window or show a toast do not act directly: they post a Bundle keyed
 * "toast" or "flags" to the Handler, which does the work on the thread that constructed the
 * activity. Results are TRUE/FALSE status codes, or an event count or metric.
 */
package hcl.ticker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

import org.qtproject.qt5.android.bindings.QtActivity;

public class TickerActivity extends QtActivity
{
    /**
     * Set by the constructor and dereferenced by every static helper, so a call made before
     * construction throws a NullPointerException.
     */
    private static TickerActivity m_instance = null;
    /**
     * Status codes are ints rather than booleans; callers read 1 as success and 0 as failure.
     */
    static final int FALSE = 0;
    static final int TRUE = 1;
    /**
     * Each message carries a data Bundle with either a "toast" or a "flags" key.
     */
    private static Handler handler;
    /**
     * Shared by checkEvent; set() overwrites date and time but leaves the milliseconds from when
     * the instance was created.
     */
    private static Calendar m_calendar;

    public TickerActivity()
    {
        m_instance = this;
        m_calendar = Calendar.getInstance();
        
        // this handler is called from the background threads to do some things which require to be (system) main thread
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // catch one of the messages
                String toast = msg.getData().getString("toast");
                // "toast" is checked first, so a message with both keys only shows the toast; a
                // message with neither key, or with an unknown flags string, does nothing.
                String flags = msg.getData().getString("flags");
                if (toast != null)
                    Toast.makeText(m_instance, toast, Toast.LENGTH_SHORT).show();
                else if (flags != null)
                {
                    if (flags.equals("keepScreenOn"))
                        m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else if (flags.equals("keepScreenOff"))
                        m_instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else if (flags.equals("orientationPortrait"))
                        TickerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    else if (flags.equals("orientationAutomatic"))
                        TickerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
    }

    public static int vibrate(int len)
    {
        // FALSE is returned when the service is unavailable; len is the vibration length in
        // milliseconds.
        Vibrator vibe = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null)
        {
            vibe.vibrate(len);
            return TRUE;
        }
        else
            return FALSE;
    }

    // to be called from another thread
    public static int keepScreenOn(boolean on)
    {
        // Posting moves the window change onto the handler's thread; TRUE only means the message
        // was queued, not that the flag is applied.
        Message msgObj = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("flags", on ? "keepScreenOn" : "keepScreenOff");
        msgObj.setData(b);
        handler.sendMessage(msgObj);
        return TRUE;
    }

    // to be called from another thread
    public static int toast(String text)
    {
        Message msgObj = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("toast", text);
        msgObj.setData(b);
        handler.sendMessage(msgObj);
        return TRUE;
    }

    // can be called from another thread
    // light is the LED color (ARGB); 0 keeps the LED off
    public static int createNotification(String title, String message, int light)
    {
        // Stays null below Honeycomb, so on those versions nothing is shown and FALSE is returned.
        Notification n = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // A light of 0 gives an on-time of 0, so the LED stays dark; otherwise it blinks 500
            // ms on and 2000 ms off. Tapping reopens this activity, and auto-cancel removes the
            // notification.
            n = new Notification.Builder(m_instance)
                    .setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.hcl_small3)
                    .setAutoCancel(true).setTicker(title)
                    .setLights(light, light == 0 ? 0 : 500, 2000)
                    .setContentIntent(
                            PendingIntent.getActivity(m_instance, 0, new Intent(m_instance, TickerActivity.class), 0))
                    .build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Same notification for API 11 to 15, built with getNotification() instead of build().
            n = new Notification.Builder(m_instance)
                    .setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.hcl_small3)
                    .setAutoCancel(true).setTicker(title)
                    .setLights(light, light == 0 ? 0 : 500, 2000)
                    .setContentIntent(
                            PendingIntent.getActivity(m_instance, 0, new Intent(m_instance, TickerActivity.class), 0))
                    .getNotification();
        }
        if (n != null)
        {
            NotificationManager notificationManager = (NotificationManager) m_instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is always 0, so each new notification replaces the one before it.
            notificationManager.notify(0, n);
            return TRUE;
        }
        return FALSE;
    }

    // can be called from another thread
    // possible values for "what": sdk, dpi, ydpi, screenx, screeny
    public static int getSystemInfo(String what)
    {
        // -2 is returned for any key not handled below.
        int rc = -2;
        if (what.equals("sdk"))
        {
            rc = Build.VERSION.SDK_INT;
        }
        else if (what.equals("dpi"))
        {
            rc = m_instance.getResources().getDisplayMetrics().densityDpi;
        }
        else if (what.equals("ydpi"))
        {
            // ydpi is a float and the cast truncates it, e.g. 320.8 becomes 320.
            rc = (int) m_instance.getResources().getDisplayMetrics().ydpi;
        }
        else if (what.equals("screenx") || what.equals("screeny"))
        {
            DisplayMetrics size = new DisplayMetrics();
            m_instance.getWindowManager().getDefaultDisplay().getMetrics(size);
            rc = what.equals("screenx") ? size.widthPixels : size.heightPixels;
        }
        return rc;
    }

    // can be called from another thread
    public static int openURL(String adr, boolean internal)
    {
        Intent i;
        if (internal)
        {
            // Here internal is always true, so the extra is "1", which makes WebViewer hide its
            // title bar and show a wait cursor; the other branch lets the system choose a viewer
            // for the URI.
            i = new Intent(m_instance, org.ralverex.hcl.WebViewer.class);
            i.putExtra("URL", adr);
            i.putExtra("internal", internal ? "1" : "0");
        }
        else
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(adr));
        m_instance.startActivity(i);
        // Always returns TRUE and reports no failure.
        return TRUE;

    }

    // can be called from another thread
    public static int orientationPortrait(boolean on)
    {
        Message msgObj = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("flags", on ? "orientationPortrait" : "orientationAutomatic");
        msgObj.setData(b);
        handler.sendMessage(msgObj);
        return TRUE;
    }

    public static int checkEvent(
            int year, int month, int day,       // date, month 1..12 (not 0 ..11)
            int hour, int minute,       // time
            int dauer)          // event duration in minutes
    {
        try
        {
            // Calendar months are zero-based, hence month - 1; milliseconds are not reset by
            // set(), so the time can be up to 999 ms past the requested second.
            m_calendar.set(year, month - 1, day, hour, minute, 0);
            long date = m_calendar.getTimeInMillis();
            // create time span for comparison of foreign events
            long begin = date - 1000;
            // The window is widened by one second on each side. Example: a 30-minute check at
            // 10:00:00 gives begin 09:59:59 and end 10:30:01, and events starting from begin up
            // to, but not including, end are counted.
            long end = begin + dauer * 60 * 1000 + 2000;

            // Searches the events of every calendar; only the number of matching rows is used.
            Cursor cursor = m_instance
                    .getContentResolver()
                    .query(Uri
                                    .parse(CalendarContract.CONTENT_URI
                                            + "/events"),
                            new String[]{"calendar_id", "_id",
                                    "title", "dtstart", "dtend"},
                            "(" + "dtstart>=" + begin
                                    + " and dtstart<" + end
                                    + ")", null, null);
            // Any exception, such as a null cursor or denied calendar access, gives 0, the same
            // result as no events.
            int res = cursor.getCount();
            cursor.close();
            return res;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    // return TRUE (success) or FALSE (failed)
    public static int addEvent(
            String title, String location, int year, int month, int day,       // date, month 1..12 (not 0 ..11)
            int hour, int minute,       // time
            int dauer)          // event duration in minutes
    {
        try
        {
        	Calendar cal = Calendar.getInstance();
        	cal.set(year,  month - 1, day, hour, minute, 0);
        	long begin = cal.getTimeInMillis();
        	// Truncating to whole seconds drops the milliseconds left over from getInstance().
        	begin = (begin / 1000) * 1000;
        	long end = begin + dauer * 60 * 1000;
        	// ACTION_INSERT opens a calendar editor prefilled with these values; the event is not
        	// stored here, so TRUE only means the editor was started.
        	Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
        			.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
        			.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
        			.putExtra(CalendarContract.Events.TITLE, title)
        			.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        	m_instance.startActivity(intent);
        	return TRUE;
        }
        catch (Exception e)
        {
            // For example, when no app handles the insert intent, startActivity throws and FALSE
            // is returned.
            return FALSE;
        }
    }

}
