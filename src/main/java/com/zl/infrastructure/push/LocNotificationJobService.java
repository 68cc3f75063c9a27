/*
 * Runs a persisted JobScheduler job that, each time it fires, schedules its next run and then asks
 * PushUtil to post a local notification. The runs form a self-renewing chain spaced by
 * PushContext.interWakeupTime. scheduler builds the JobInfo on an RxJava io thread, and
 * cancelSchedule removes it. Both use the same fixed job id, so scheduling again replaces the
 * pending job rather than adding a second one.
 */
package com.zl.infrastructure.push;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zl.infrastructure.Log;

import io.reactivex.schedulers.Schedulers;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocNotificationJobService extends JobService {

    private static final String _LogTag = "LocNotificationJobService";
    private static final int JOB_SCHEDULER_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The next run is queued before pushing, so the chain continues even when push returns
        // early because too little time has passed since the last notification.
        scheduler(this);
        PushUtil.push(this);
        // push runs synchronously, so the work is done: false releases the job and its wakelock.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // onStartJob returns false, so the system normally never calls this; false means the job
        // is not retried.
        return false;
    }

    public static void cancelSchedule(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(JOB_SCHEDULER_ID);
        }
    }

    public static void scheduler(Context context) {
        Log.info(_LogTag, "Begin schedule...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The job is registered on an io thread after this method returns, so a cancelSchedule
            // call made just before it on the caller's thread finishes first.
            Schedulers.io().scheduleDirect(() -> {
                try {
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    JobInfo.Builder builder = new JobInfo.Builder(JOB_SCHEDULER_ID,
                            new ComponentName(context, LocNotificationJobService.class));
                    // Only an earliest start time is set, with no period or deadline, so later
                    // runs depend on onStartJob scheduling the next one.
                    builder.setMinimumLatency(PushContext.interWakeupTime);
                    // Persisting keeps the job across reboots, which needs the
                    // RECEIVE_BOOT_COMPLETED permission.
                    builder.setPersisted(true);
                    jobScheduler.schedule(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            Log.warn(_LogTag, "Current sdk version is not support job service");
        }
    }
}
