/*
 * Outcome of a command run: the process exit code plus its standard output and error text, each
 * empty when output collection is off.
 */
package com.jetbrains.service.util.cmd;

import org.jetbrains.annotations.NotNull;

public class ExecutionResult {
    public final int exitCode;
    @NotNull
    public final String myCommandOutput;
    @NotNull
    public final String myCommandError;

    public ExecutionResult(int exitCode, @NotNull String commandOutput, @NotNull String commandError) {
        this.exitCode = exitCode;
        myCommandOutput = commandOutput;
        myCommandError = commandError;
    }
}
