package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import logging.LogTagFactory;

import model.Preference;
import model.PreferenceDao;
import model.SystemIdInfo;
import model.SystemIdInfoDao;

import runtime.WorkRuntime;

import utils.SyncLock;

/**
 * Alarm helpers that pair each work spec id with an integer alarm id. The same id is used as the
 * PendingIntent request code, so cancel and set calls find the same alarm.
 */
public class AlarmUtils {
    public static final String TAG = LogTagFactory.tagFor("Alarms");

    /**
     * Cancels an existing alarm with the same (workSpecId, systemId).
     *
     * @param context    The {@link Context} to use
     * @param workSpecId The work spec id to cancel
     * @param alarmId    The alarm id for the work spec
     */
    public static void cancelAlarm(
            Context context,
            String workSpecId,
            int alarmId) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE makes this lookup only: it returns null when no matching alarm intent
        // exists, and then there is nothing to cancel. Request code and intent must match those
        // used in setExactAlarm.
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context,
                        alarmId,
                        androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null && alarmManager != null) {
            LogTagFactory.logger()
                    .debug(
                            TAG,
                            String.format(
                                    "Cancelling existing alarm with (workSpecId, systemId) (%s, %s)",
                                    workSpecId,
                                    alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Schedules an exact alarm for the work spec, reusing its stored system id
     * or allocating a new one.
     *
     * @param context     The {@link Context} to use
     * @param workRuntime The {@link WorkRuntime} to use
     * @param workSpecId  The work spec id to schedule
     * @param triggerAt   The time to trigger
     */
    public static void scheduleAlarm(
            Context context,
            WorkRuntime workRuntime,
            String workSpecId,
            long triggerAt) {

        WorkDatabase workDatabase = workRuntime.workDatabase;
        SystemIdInfoDao systemIdInfoDao = workDatabase.n();

        SystemIdInfo systemIdInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
        // A stored id is reused, and any pending alarm for it is cancelled before the new time is
        // set.
        if (systemIdInfo != null) {
            cancelAlarm(context, workSpecId, systemIdInfo.systemId);
            setExactAlarm(context, workSpecId, systemIdInfo.systemId, triggerAt);
        } else {
            int nextAlarmManagerId;
            // The counter is read and bumped under one lock, so two concurrent calls never hand
            // out the same id.
            synchronized (SyncLock.class) {
                workDatabase.c();
                try {
                    Long storedId = workDatabase.m().getLongValue("next_alarm_manager_id");
                    if (storedId != null) {
                        nextAlarmManagerId = storedId.intValue();
                    } else {
                        // With no stored counter, the first id is 0 and 1 is stored for the next
                        // caller.
                        nextAlarmManagerId = 0;
                    }
                    // Wraps around to 0 once the id reaches Integer.MAX_VALUE.
                    int followingId = nextAlarmManagerId != Integer.MAX_VALUE ? nextAlarmManagerId + 1 : 0;
                    PreferenceDao preferenceDao = workDatabase.m();
                    Preference preference = new Preference("next_alarm_manager_id", followingId);
                    preferenceDao.insertPreference(preference);
                    workDatabase.k();
                } finally {
                    workDatabase.g();
                }
            }
            // The mapping is saved so later calls reuse this id.
            systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, nextAlarmManagerId));
            setExactAlarm(context, workSpecId, nextAlarmManagerId, triggerAt);
        }
    }

    public static void setExactAlarm(
            Context context,
            String workSpecId,
            int alarmId,
            long triggerAt) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its extras
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                alarmId,
                androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Without an AlarmManager nothing is scheduled and no error is raised.
        if (alarmManager != null) {
            // RTC_WAKEUP reads triggerAt as wall-clock milliseconds and wakes the device when it
            // fires.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }
}
