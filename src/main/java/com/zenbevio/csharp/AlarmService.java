/*
 * A JobService whose job reads the stored notice text and shows it synchronously inside
 * onStartJob.
 */
package com.zenbevio.csharp;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.plugins.lib.base.SharedPreferencesUtils;

/**
 * Runs the JobScheduler job of a local notice (API 26 and up) and posts it. The job id is the
 * notice index; the text is stored under that index in the "NoticePushType" preferences.
 */
public class AlarmService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        int index = params.getJobId();
        // A missing entry gives an empty description, which is still passed on to showNotice.
        String description = new SharedPreferencesUtils(this, "NoticePushType").get(String.valueOf(index), "");
        NoticeReceiver.showNotice(this, index, description);
        // The notice is posted here, so no work is left running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is left running to stop, and false asks JobScheduler not to reschedule the job.
        return false;
    }
}
