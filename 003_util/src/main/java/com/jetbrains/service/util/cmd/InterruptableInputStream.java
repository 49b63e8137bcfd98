package com.jetbrains.service.util.cmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Input stream that only reads when bytes are available and polls otherwise,
 * so that a blocked read can be stopped by setting the interrupt flag.
 */
public class InterruptableInputStream extends InputStream {
    private final InputStream myInput;
    private final AtomicBoolean myInterruptFlag;

    public InterruptableInputStream(final InputStream input, final AtomicBoolean interruptFlag) {
        myInput = input;
        myInterruptFlag = interruptFlag;
    }

    /**
     * Blocks by polling until at least one byte is available or the flag is set.
     */
    @Override
    public int read() throws IOException {
        waitForInput();
        return myInput.read();
    }

    /**
     * The length is capped to the available bytes, so the underlying read never blocks. When
     * available() fails, the whole length is passed on, so the underlying read reports the end of
     * the stream or its own error. A zero length returns 0 even when the flag is set.
     */
    @Override
    public int read(@NotNull final byte[] buf, final int offset, final int len) throws IOException {
        if (len == 0) return 0;
        waitForInput();
        final int available = getAvailableBytes();
        return myInput.read(buf, offset, available < 0 ? len : Math.min(len, available));
    }

    /**
     * At end of stream available() returns 0, so this loop polls every 10 ms until the flag is
     * set. Readers therefore end only through the flag. A thread interrupt is also reported as
     * InterruptedIOException.
     */
    private void waitForInput() throws IOException {
        while (true) {
            if (myInterruptFlag.get()) {
                throw new InterruptedIOException();
            }

            final int available = getAvailableBytes();
            if (available != 0) {
                return;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Any Throwable from available() is reported as -1 instead of propagating.
     */
    private int getAvailableBytes() throws IOException {
        try {
            return myInput.available();
        } catch (Throwable t) {
            return -1;
        }
    }

    @Override
    public int available() throws IOException {
        return myInput.available();
    }
}
