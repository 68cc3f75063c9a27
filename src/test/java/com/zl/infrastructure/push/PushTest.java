/*
 * Covers the push package under Robolectric. It checks the manifest entries, and that
 * PushUtil.start schedules a persisted job with ID 1 and sets the repeating alarm and the "Game
 * Push" channel. It also checks the job posting one configured message and rescheduling, immediate
 * pushes, tapping and dismissing, PushService restarting itself, badge broadcasts and
 * PushUtil.isRun. The handlers record each EventUtil event a step raises and are unregistered
 * after every test, so none stays registered into the next.
 */
package com.zl.infrastructure.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.event.IAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Two title/text pairs, of which the job posts one.
     */
    private static final String[][] MSGS = {{"Daily puzzle", "A new puzzle waits"}, {"Come back", "Your words miss you"}};
    private final List<String> events = new ArrayList<>();
    private final IAction onPush = obj -> events.add("PushMsg");
    private final IAction onClick = obj -> events.add("NotificationClick");
    private final IAction onCancel = obj -> events.add("NotificationCancel");
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        EventUtil.register("PushMsg", onPush);
        EventUtil.register("NotificationClick", onClick);
        EventUtil.register("NotificationCancel", onCancel);
    }

    @After
    public void tearDown() {
        EventUtil.unregister("PushMsg", onPush);
        EventUtil.unregister("NotificationClick", onClick);
        EventUtil.unregister("NotificationCancel", onCancel);
    }

    private JobInfo pendingJob() throws InterruptedException {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is scheduled on an RxJava io thread.
        for (int i = 0; i < 100 && scheduler.getPendingJob(1) == null; i++)
            Thread.sleep(50);
        // Null when no job has appeared within about five seconds.
        return scheduler.getPendingJob(1);
    }

    private Notification posted() {
        // Pushes are posted under ID 561, so a later post replaces this one and null means nothing
        // is showing.
        return shadowOf(notificationManager).getNotification(561);
    }

    /**
     * Collects the count from every badge broadcast, in the order sent; -1 would mark a broadcast
     * that has no count.
     */
    private List<Integer> launcherBadges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                counts.add(intent.getIntExtra("badge_count", -1));
        return counts;
    }

    @Test
    public void manifestDeclaresThePackageReceiverAndServices() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        assertEquals("com.zl.wordgame.wordsweeper", info.packageName);
        List<String> components = new ArrayList<>();
        for (ComponentInfo component : info.receivers)
            components.add(component.name);
        for (ComponentInfo component : info.services)
            components.add(component.name);
        assertTrue(components.containsAll(Arrays.asList(NotificationReceiver.class.getName(),
                LocNotificationJobService.class.getName(), PushService.class.getName(),
                PushService.InnerService.class.getName(), "firebase.ZLFirebaseMessagingService")));
    }

    @Test
    public void startSchedulesTheJobSetsTheAlarmAndMakesTheChannel() throws Exception {
        PushUtil.start(Activity.class, app, android.R.drawable.ic_dialog_info, MSGS);

        JobInfo job = pendingJob();
        // The job's minimum latency and the alarm's interval are both PushContext.interWakeupTime.
        assertEquals(PushContext.interWakeupTime, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        assertEquals(LocNotificationJobService.class.getName(), job.getService().getClassName());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(PushContext.interWakeupTime, shadowOf(alarmManager).peekNextScheduledAlarm().getIntervalMs());
        assertNotNull(notificationManager.getNotificationChannel("Game Push"));
    }

    @Test
    public void theJobPostsOneMessageADayAndReschedules() throws Exception {
        PushUtil.start(Activity.class, app, android.R.drawable.ic_dialog_info, MSGS);
        LocNotificationJobService service = Robolectric.buildService(LocNotificationJobService.class).create().get();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();

        // false tells JobScheduler the work finished inside the call and nothing stays running.
        assertFalse(service.onStartJob(null));

        String title = posted().extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title.equals(MSGS[0][0]) || title.equals(MSGS[1][0]));
        // The post added one badge and raised the PushMsg event once.
        assertEquals(Arrays.asList(1), launcherBadges());
        assertEquals(Arrays.asList("PushMsg"), events);
        assertNotNull(pendingJob());

        notificationManager.cancelAll();
        // A second run right away posts nothing and raises no event, even though the first
        // notification was cancelled.
        service.onStartJob(null);
        assertNull(posted());
        assertEquals(Arrays.asList("PushMsg"), events);
    }

    @Test
    public void pushPostsNowUnlessTitleOrTextIsBlank() {
        PushUtil.start(Activity.class, app, android.R.drawable.ic_dialog_info, MSGS);

        // A title of only a space counts as blank, and so does an empty text, so neither call
        // posts.
        PushUtil.push(app, " ", "text");
        PushUtil.push(app, "title", "");
        assertNull(posted());

        PushUtil.push(app, "title", "text");
        Notification notification = posted();
        assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
    }

    @Test
    public void tappingOpensTheActivityAndDismissingIsReported() throws Exception {
        PushUtil.start(Activity.class, app, android.R.drawable.ic_dialog_info, MSGS);
        PushUtil.push(app, "title", "text");
        events.clear();

        assertTrue(shadowOf(posted().contentIntent).isImmutable() && shadowOf(posted().deleteIntent).isImmutable());
        // The tap intent opens the activity class given to start, and the delete intent reports
        // the dismissal.
        posted().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        ComponentName opened = shadowOf(app).getNextStartedActivity().getComponent();
        assertEquals(Activity.class.getName(), opened.getClassName());
        posted().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("NotificationClick", "NotificationCancel"), events);
        // The push adds a badge of 1, and then the tap and the dismissal each clear it to 0.
        assertEquals(Arrays.asList(1, 0, 0), launcherBadges());
    }

    @Test
    public void theAlarmStartsPushServiceInTheForegroundAndItRestartsItself() throws Exception {
        AlarmUtil.start(app);
        // The second call's PendingIntent matches the first one, so it replaces the alarm instead
        // of adding one.
        AlarmUtil.start(app);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        PendingIntent operation = shadowOf(alarmManager).peekNextScheduledAlarm().operation;
        assertTrue(shadowOf(operation).isForegroundService() && shadowOf(operation).isImmutable());
        operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        ServiceController<PushService> controller = Robolectric.buildService(PushService.class, started).create();
        // Started from the alarm's intent, PushService enters the foreground with a notification.
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // Destroying the service makes it start PushService again.
        controller.destroy();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void badgeCountIsKeptAndReachesTheLauncher() {
        BadgeManager.addBadge(app);
        BadgeManager.addBadge(app);
        BadgeManager.clearBadge(app);

        assertEquals(Arrays.asList(1, 2, 0), launcherBadges());
        // The third broadcast is the one from clearBadge, and it names this package.
        Intent last = shadowOf(app).getBroadcastIntents().get(2);
        assertEquals("com.zl.wordgame.wordsweeper", last.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void isRunFindsARunningTaskOfThePackage() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.other.game", "com.other.game.Main");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

        // isRun matches the package of a running task; no task is set for the app's own package,
        // so that check is false.
        assertTrue(new PushUtil().isRun(app, "com.other.game"));
        assertFalse(new PushUtil().isRun(app, app.getPackageName()));
    }
}
