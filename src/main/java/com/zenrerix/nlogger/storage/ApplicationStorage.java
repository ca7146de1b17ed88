/*
 * Keeps per-launch usage figures: init bumps a launch counter, then records the time since the
 * previous launch and the time since the first launch.
 */
package com.zenrerix.nlogger.storage;

import android.content.Context;

import com.zenrerix.nlogger.commons.utils.DateUtils;

public class ApplicationStorage extends Storage {

    public ApplicationStorage(Context context) {
        super(context, Type.APPLICATION);
    }

    public void init() {
        // The count step must come first: on the first launch (stored count 0, stored as 1
        // afterwards) it seeds the previous-launch and install times that the two interval steps
        // read.
        updateExecuteCount();
        updateExecuteInterval();
        updateExecuteHlt();
    }

    private void updateExecuteCount() {
        int count = Integer.parseInt(get("nth_exec_cnt", "0"));

        if (count == 0) {
            setInitialValues();
        }
        count++;
        put("nth_exec_cnt", count);
    }

    private void updateExecuteInterval() {
        // The interval is measured before the previous-launch time is overwritten with now.
        put("nth_exec_interval", intervalSince("nth_prev_exec"));
        put("nth_prev_exec", DateUtils.now());
    }

    private void updateExecuteHlt() {
        put("nth_exec_hlt", intervalSince("nth_install_date"));
    }

    private void setInitialValues() {
        final long now = DateUtils.now();

        put("nth_prev_exec", now);
        put("nth_install_date", now);
    }

    private long intervalSince(final String key) {
        return DateUtils.intervalSince(Long.valueOf(get(key)));
    }
}
