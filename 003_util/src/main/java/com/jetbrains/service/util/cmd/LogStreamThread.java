/*
 * Background reader that drains one process stream line by line as UTF-8, optionally echoing each
 * line with a prefix to System.out and appending it to an in-memory buffer. The owner starts the
 * thread, later calls setInterruptFlag so the InterruptableInputStream wrapper stops polling,
 * joins it, and only then reads getOutputString and isFailed. The raw input stream is closed when
 * run ends, however it ends.
 */
package com.jetbrains.service.util.cmd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a process stream line by line through InterruptableInputStream,
 * so that reading can be stopped with setInterruptFlag() instead of blocking.
 */
public class LogStreamThread extends Thread {
    private final InputStream myInput;
    private final boolean myLogToConsoleFlag;
    private final String myLogToConsolePrefix;
    private final boolean myAddToBufferFlag;

    /**
     * Set only for unexpected errors; a stop requested through the flag does not count as a
     * failure.
     */
    private final AtomicBoolean myFailed = new AtomicBoolean(false);
    private final AtomicBoolean myInterruptFlag = new AtomicBoolean(false);

    /**
     * Lines are separated by the system line separator with none at the end, so lines "a" and "b"
     * give "a\nb" on Linux.
     */
    private volatile StringBuilder myOutputString = new StringBuilder();

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * A null prefix turns console echo off; buffering is always on.
     */
    public LogStreamThread(@NotNull final InputStream input, final String logPrefix) {
        this(input, logPrefix != null, logPrefix != null ? logPrefix : "", true);
    }

    public LogStreamThread(@NotNull final InputStream input, final boolean logToConsole, @NotNull final String logPrefix, final boolean addToBuffer) {
        myInput = input;
        myLogToConsoleFlag = logToConsole;
        myLogToConsolePrefix = logPrefix;
        myAddToBufferFlag = addToBuffer;
    }

    @Override
    public void run() {
        try {
            final InputStream in = new InterruptableInputStream(myInput, myInterruptFlag);
            final BufferedReader br = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String line;
            while ((line = br.readLine()) != null) {
                if (myLogToConsoleFlag) {
                    // Readers for both the output and error streams echo to System.out.
                    System.out.println(myLogToConsolePrefix + line);
                }
                if (myAddToBufferFlag) {
                    if (myOutputString.length() != 0) {
                        myOutputString.append(System.lineSeparator());
                    }

                    myOutputString.append(line);
                }
            }
        } catch (InterruptedIOException e) {
            // All is ok (terminated forcibly).
        } catch (Throwable e) {
            // Unexpected IO
            LOG.error("Error in reading stream", e);
            myFailed.set(true);
        } finally {
            closeNoThrow();
        }
    }

    public void setInterruptFlag() {
        myInterruptFlag.set(true);
    }

    private void closeNoThrow() {
        try {
            myInput.close();
        } catch (Throwable t) {
        }
    }

    @NotNull
    public String getOutputString() {
        return myOutputString.toString();
    }

    public boolean isFailed() {
        return myFailed.get();
    }

    public boolean isInterruptFlagSet() {
        return myInterruptFlag.get();
    }
}
