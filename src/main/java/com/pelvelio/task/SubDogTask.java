/*
 * Every 30 seconds after the shared start barrier, checks the subscriptions in
 * SubChlObj.pubsubObjMap. Each entry of type 1 is cast to SubChlObj, and replaceNowSubObj is
 * called when that subscription is closed with status 3. Null values are only logged, and entries
 * of other types are passed over. The loop ends when stop clears flag, or returns when
 * StartTask.exec is null or shut down, which is checked before each sleep.
 */
package com.pelvelio.task;

import com.qp.Interface.PubSubInterface;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.log.LogUtil;

import java.util.Map;
import java.util.concurrent.BrokenBarrierException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubDogTask implements Runnable {

    public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
    public volatile boolean flag;

    public SubDogTask() {
        this.flag = true;
    }

    @Override
    public void run() {
        long now = 0;
        PubSubInterface pubsubObj = null;

        String chlName;
        try {
            StartTask.barrier.await();
        } catch (InterruptedException e) {
            LogUtil.error(e, SKIP_Logger);
        } catch (BrokenBarrierException e) {
            LogUtil.error(e, SKIP_Logger);
        }

        while (flag) {
            // Sets the wait between scans, in milliseconds.
            long sleepTime = 30000;
            try {
                if (StartTask.exec == null || StartTask.exec.isShutdown()) {
                    return;
                }
                // An interrupted sleep is only logged, and the scan still runs.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e1) {
                LogUtil.error(e1, SKIP_Logger);
            }

            // A map that is not yet set waits another cycle.
            if (SubChlObj.pubsubObjMap == null) {
                continue;
            }

            for (Map.Entry<String, PubSubInterface> entry : SubChlObj.pubsubObjMap.entrySet()) {
                // A null value is logged by key and skipped; it stays in the map.
                if ((pubsubObj = entry.getValue()) == null) {
                    chlName = entry.getKey();
                    LogUtil.error("!!!Exxception sub Obj is null" + chlName + " remove", SKIP_Logger);
                    continue;
                }
                if (pubsubObj.getType() == 1) {
                    SubChlObj subChlObj = (SubChlObj) pubsubObj;

                    // replace subscriptions that were closed with status 3
                    if (subChlObj.isClosed() && subChlObj.status == 3) {
                        subChlObj.replaceNowSubObj();
                    } else {
                        now = System.currentTimeMillis();
                        if (subChlObj.befTimestamp == 0) {
                            continue;
                        } else if (now - subChlObj.befTimestamp > 120000) {

                        } else {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * flag is read only at the top of the loop, so a thread in its sleep still finishes the sleep
     * and one more scan before it stops.
     */
    public void stop() {
        this.flag = false;
    }
}
