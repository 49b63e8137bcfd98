/*
 * Map of optional run settings keyed by Param, read by CmdUtil.executeCommandWithExitCode; a
 * missing key means the reader's default applies.
 */
package com.jetbrains.service.util.cmd;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ExecutionContext {

    public enum Param {

        executionTimeoutInMillis, outputWaitTimeoutInMillis, logErrorToConsole, logOutputToConsole, collectOutput;
    }

    private final Map<Param, Object> contextMap = new HashMap<>();

    /**
     * Returns the previous value for the key, or null; a later put replaces an earlier one.
     */
    public <T> T put(Param param, T value) {
        return (T) contextMap.put(param, value);
    }

    public <T> T get(Param param) {
        return (T) contextMap.get(param);
    }

    /**
     * The cast is unchecked, so a value stored with a type other than defaultValue's, such as a
     * Long timeout read as int, fails with ClassCastException only where the caller uses it.
     */
    @NotNull
    public <T> T get(Param param, @NotNull T defaultValue) {
        T value = (T) contextMap.get(param);
        return value != null ? value : defaultValue;
    }
}
