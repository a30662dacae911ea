/*
 * Polls a news feed in the background and posts a notification when new items arrive. The static
 * methods schedule, reschedule or cancel a repeating alarm that fires this service, and
 * initService copies the sound flag, the auto-check flag and the period from shared preferences
 * into static fields. Start gates runs by the IsReady flag and a 50-second window. onHandleIntent
 * builds the request URL from the highest stored item id, then parses and saves the response; when
 * the save stores items, it notifies with today's items. The static fields are shared by every
 * caller and service instance.
 */
package ixrato.rss.shiastudies;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ixrato.ORM.SugarContext;
import ixrato.rss.shiastudies.entities.CatUtil;
import ixrato.rss.shiastudies.entities.Content;
import ixrato.utility.FuncUtil;
import ixrato.utility.IOUtil;
import ixrato.utility.NotificationUtil;
import ixrato.utility.SettingUtil;
import ixrato.utility.net.NetProvider;
import ixrato.utility.rss.FeedImport;
import ixrato.utility.rss.FeedParser;

import java.io.InputStream;
import java.util.List;

public class GetLastNewsIService extends IntentService {
    /**
     * Alarm interval in seconds; initService overwrites it from settings, so this starting value
     * holds only until the first init.
     */
    static long PeriodSecone = 7;
    /**
     * Gate for Start: cleared when a run begins, and set again on an exception, after a
     * notification, or once 50 seconds have passed since LastTimePlay.
     */
    public static boolean IsReady = true;
    /**
     * Set once initService finishes; RefreshRepeating clears it to force the preferences to be
     * read again.
     */
    public static boolean IsinitService = false;
    FeedParser mNewsFeeder;
    public static String MainUrl = "http://news-portal.example/portal/android/?di=#di&c=11&id=";
    public static long LastTimePlay = 0;
    /**
     * Last instance that handled an intent; Start calls stopSelf on it before starting a new run.
     */
    public static GetLastNewsIService GetLastNewsIServiceobj = null;


    public GetLastNewsIService() {
        super("GetLastNewsIService");
    }

    /**
     * Highest item id requested so far; the Math.max in onHandleIntent keeps it from going down
     * when the stored maximum is lower.
     */
    public static int IdLastSeeNewsTemp = 0;

    public static void RefreshRepeating(Context context) {
        try {

            if (ProviderUtil.IsDebug)
                FuncUtil.logDebug("GetLastNewsIService", "RefreshRepeating", 1);
            // Cancel first, and read the settings again, so a changed PeriodSecone takes effect.
            CancelRepeating(context);
            IsinitService = false;
            SetRepeating(context);
        } catch (Exception ex) {
            FuncUtil.log("GetLastNewsIService RefreshRepeating", ex);
        }
    }

    public static void SetRepeating(Context context) {
        try {
            if (ProviderUtil.IsDebug)
                FuncUtil.logDebug("GetLastNewsIService", "SetRepeating", 1);
            if (!IsinitService)
                initService(context);
            AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, GetLastNewsIService.class);
            // Same component intent and request code 0 as in CancelRepeating, so both resolve to
            // the same PendingIntent and cancel removes this alarm.
            PendingIntent pending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            // The first run fires immediately; the interval is in milliseconds, e.g. a 10-minute
            // setting gives 600 seconds, so 600000 ms.
            service.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), PeriodSecone * 1000, pending);
        } catch (Exception ex) {
            FuncUtil.log("GetLastNewsIService SetRepeating", ex);
        }
    }

    public static void CancelRepeating(Context context) {
        try {
            if (ProviderUtil.IsDebug)
                FuncUtil.logDebug("GetLastNewsIService", "CancelRepeating", 1);
            AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, GetLastNewsIService.class);
            PendingIntent pending = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            service.cancel(pending);
        } catch (Exception ex) {
            FuncUtil.log("GetLastNewsIService CancelRepeating", ex);
        }
    }

    private static void initService(Context co) {
        try {
            if (ProviderUtil.IsDebug)
                FuncUtil.logDebug("GetLastNewsIService", "initService", 1);
            // Failures in loading settings or initialising the database are swallowed, so the
            // preference reads below still run.
            try {
                SettingUtil.LoadSettingsIfNotLoadet(co);
                SugarContext.init2(co);

            } catch (Exception e2) {

            }
            SettingUtil.playSoundNotif = SettingUtil.GetShPre(co).getBoolean("check_site_play_sound", true);
            SettingUtil.checkAutosite = SettingUtil.GetShPre(co).getBoolean("check_site", true);
            if (SettingUtil.checkAutosite) {
                // The stored value is in minutes, so 10 becomes 600 seconds; a stored 0 or less
                // fails the check below, which turns off auto-check and falls back to 10800
                // seconds.
                PeriodSecone = SettingUtil.GetShPre(co).getInt("check_site_wifi_time", 10) * 60;
                if (PeriodSecone < 1) {
                    SettingUtil.checkAutosite = false;
                    PeriodSecone = 10800;//3h
                }

            } else {
                PeriodSecone = 10800;//3h

            }
            // Debug builds replace any computed period with 7 seconds.
            if (ProviderUtil.IsDebug)
                PeriodSecone = 7;
            IsinitService = true;

        } catch (Exception ex) {
            FuncUtil.log("GetLastNewsIService initService", ex);
        }
    }

    public static void Start(Context co) {
        try {
            if (!IsinitService)
                initService(co);
            // Runs on every Start call, before the IsReady gate is checked.
            NetProvider.GetLastNotiWithDelay(co, "");
            // allow a new run once the previous one started more than 50 seconds ago
            if (System.currentTimeMillis() - LastTimePlay > 50000)
                IsReady = true;
            if (ProviderUtil.IsDebug && !IsReady)
                FuncUtil.logDebug("GetLastNewsIService", "Not IsReady", 0);
            if (IsReady) {
                if (ProviderUtil.IsDebug)
                    FuncUtil.logDebug("GetLastNewsIService", "IsReady", 1);
                // Records the start time, so the 50-second window is measured from this run.
                LastTimePlay = System.currentTimeMillis();
                try {
                    if (GetLastNewsIServiceobj != null)
                        GetLastNewsIServiceobj.stopSelf();
                } catch (Exception e3) {
                }

                Intent i = new Intent(co, GetLastNewsIService.class);
                co.startService(i);
            }


        } catch (Exception ex) {
            FuncUtil.log("GetLastNews Start rss", ex);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            GetLastNewsIServiceobj = this;


            if (!IsinitService)
                initService(this);

            IsReady = false;


            // The query resumes after the newest stored item of the main category, e.g. a stored
            // maximum of 120 with a temp of 100 puts 120 at the end of the URL.
            IdLastSeeNewsTemp = Math.max(IdLastSeeNewsTemp, dbProvider.getCatMaxId(CatUtil.GetMainCatId(this)));

            // The "#di" placeholder is replaced by the device id hash, and the item id is appended
            // after the trailing "id=".
            String url = MainUrl.replace("#di", FuncUtil.getDeviceIdMd5(this)) + IdLastSeeNewsTemp;
            if (ProviderUtil.IsDebug)
                FuncUtil.logDebug("GetLastNews", "doInBackground" + url, 1);
            InputStream in = IOUtil.InputStreamFromUrl(url, 10, this);
            if (in != null) {
                if (ProviderUtil.IsDebug)
                    FuncUtil.logDebug("GetLastNewsIService InStream ", in.available(), 1);
                List<Content> ContentS = FeedParser.parse(in, CatUtil.GetMainCatId(this), true);

                if (ContentS != null && ContentS.size() > 0) {
                    // Notifies only when the save reports at least one stored item; it then
                    // reloads up to 1000 of today's main-category items to build the notification.
                    if (FeedImport.save(this, ContentS) > 0) {
                        ContentS = dbProvider.GetContentTody(this, CatUtil.GetMainCatId(this), 1000);
                        if (ContentS != null && ContentS.size() > 0) {
                            NotificationUtil.NewNews(this, ContentS);
                            IsReady = true;
                        }
                    }

                } else {
                    if (ProviderUtil.IsDebug)
                        FuncUtil.logDebug("GetLastNewsIService", "no new item", 1);

                }

            } else {
                if (ProviderUtil.IsDebug)
                    FuncUtil.logDebug("GetLastNewsIService", "InStream == null", 1);

            }


        } catch (Exception ex) {

            // Reopens the gate, so a failed run does not hold off Start until the 50-second window
            // expires.
            IsReady = true;
        }
    }

}
