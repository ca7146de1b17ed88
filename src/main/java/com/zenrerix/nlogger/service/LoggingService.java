/*
 * Queues log entries up to a fixed capacity and sends them one at a time on a background daemon
 * thread that start launches. Entries logged before start are held, and once the queue is full,
 * further entries are dropped until the consumer takes some.
 */
package com.zenrerix.nlogger.service;

import android.content.Context;
import android.content.ContextWrapper;

import com.zenrerix.nlogger.commons.ConsoleLog;
import com.zenrerix.nlogger.data.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LoggingService extends ContextWrapper {
    private final BlockingQueue<Log> queue;

    public LoggingService(final Context context, final int size) {
        super(context);
        // LinkedBlockingQueue throws IllegalArgumentException when size is zero or negative.
        queue = new LinkedBlockingQueue<Log>(size);
    }

    public void start() {
        run();
    }

    public void log(final Log data) {
        try {
            // 큐가 가득차면(가동되고 있지 않은 LoggingService) 그 이후 데이터는 기록하지 않음
            if (queue.remainingCapacity() <= 0) {
                ConsoleLog.debug("Log data skipped: " + data.toString());
                return;
            }
            queue.put(data);
            ConsoleLog.debug("Log data queued: " + data.toString());
        } catch (InterruptedException e) {
            ConsoleLog.debug(e.getMessage());
        }
    }

    private void run() {
        Thread t = new Thread(new Runnable() {
            public void run()  {
                while(true) {
                    // Runs forever; take blocks while the queue is empty, and exceptions are
                    // caught so one failing entry does not stop the thread.
                    send();
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void send() {
        try {
            // The boolean from send is ignored, so a failed entry is not retried.
            queue.take().send();
        } catch (Exception e) {
            ConsoleLog.debug(e.getMessage());
        }
    }
}
