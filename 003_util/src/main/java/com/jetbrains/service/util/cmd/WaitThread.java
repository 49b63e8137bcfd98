/*
 * Blocks on Process.waitFor in its own thread so the caller can bound the wait with join, and
 * records the result in atomic fields that other threads can read.
 */
package com.jetbrains.service.util.cmd;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for the process to finish and records its exit code.
 */
public class WaitThread extends Thread {
    private final AtomicBoolean myInterrupted = new AtomicBoolean(false);
    /**
     * Stays -1 unless waitFor returns, so callers must check isInterruptedFlagSet before trusting
     * it.
     */
    private final AtomicInteger myExitCode = new AtomicInteger(-1);
    private final Process myProcess;
    private final Logger LOG = LoggerFactory.getLogger(getClass());


    public WaitThread(final Process process) {
        myProcess = process;
    }

    @Override
    public void run() {
        try {
            int rc = myProcess.waitFor();
            myExitCode.set(rc);
        } catch (InterruptedException e) {
            myInterrupted.set(true);
            LOG.error("Wait thread interrupted");
        } catch (Throwable t) {
            LOG.error("Error in wait thread", t);
            // Any other failure is reported the same way as an interruption.
            myInterrupted.set(true);
        }
    }

    public boolean isInterruptedFlagSet() {
        return myInterrupted.get();
    }

    public Integer getExitCode() {
        return myExitCode.get();
    }
}
