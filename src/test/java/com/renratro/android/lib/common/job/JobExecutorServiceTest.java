/*
 * Checks that a JobExecutorService subclass runs its job on the executor it supplies rather than
 * on the calling thread, reports the job finished, and asks for a reschedule when runJob throws,
 * and that JobInfoFinder finds a pending job by its id. RecordingJobService records the thread
 * that ran the job and can be told to fail. Its finish method waits for that work so that the test
 * sees the job's effects before asserting. Each test builds the service through Robolectric and
 * reads the finished and reschedule flags from its shadow.
 */
package com.renratro.android.lib.common.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobExecutorServiceTest {
    public static class RecordingJobService extends JobExecutorService {
        final JobExecutor jobs = new JobExecutor(RuntimeEnvironment.getApplication());
        /**
         * The executor thread writes this and the test thread reads it, so it is volatile to make
         * the write visible.
         */
        volatile Thread ranOn;
        /**
         * Set by the test before onStartJob and read on the executor thread; true makes runJob
         * throw.
         */
        volatile boolean fail;

        @Override
        protected ExecutorService getExecutor() {
            return jobs.getExecutor();
        }

        @Override
        protected void runJob(JobParameters parameters, long startTime) throws Exception {
            ranOn = Thread.currentThread();
            if (fail) {
                throw new Exception("job failed");
            }
        }

        /**
         * Shutting down and then waiting up to five seconds lets a submitted job complete before
         * the test reads ranOn or the shadow flags; a timeout fails the assertion.
         */
        void finish() throws InterruptedException {
            getExecutor().shutdown();
            assertTrue(getExecutor().awaitTermination(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void runsTheJobOnItsExecutorAndFinishesIt() throws Exception {
        RecordingJobService service = Robolectric.buildService(RecordingJobService.class).create().get();
        // True means the work goes on asynchronously after onStartJob returns; runJob here ignores
        // its parameters, so null is passed.
        assertTrue(service.onStartJob(null));
        service.finish();
        // A non-null thread other than the test thread shows that runJob ran on the executor.
        assertTrue(service.ranOn != null && service.ranOn != Thread.currentThread());
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void aFailedJobAsksToBeRescheduled() throws Exception {
        RecordingJobService service = Robolectric.buildService(RecordingJobService.class).create().get();
        service.fail = true;
        service.onStartJob(null);
        service.finish();
        // An exception from runJob must end the job with a reschedule requested.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void findsAPendingJobById() {
        // The finder asks the scheduler of the context the app keeps (the first test's in this JVM).
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A minimum latency of 60000 ms keeps job 42 pending; id 43 is never scheduled, so its
        // lookup returns null.
        scheduler.schedule(new JobInfo.Builder(42, new ComponentName(context, RecordingJobService.class)).setMinimumLatency(60000).build());
        assertEquals(42, JobInfoFinder.getJobInfo(42).getId());
        assertNull(JobInfoFinder.getJobInfo(43));
    }
}
