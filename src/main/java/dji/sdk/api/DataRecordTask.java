/*
 * Timer task that flushes at most one queued data record per run.
 */
package dji.sdk.api;

import java.util.TimerTask;

class DataRecordTask extends TimerTask {
    DataRecordTask() {

    }

    @Override
    public void run() {
        DJIDrone.checkDataRecord();
    }
}
