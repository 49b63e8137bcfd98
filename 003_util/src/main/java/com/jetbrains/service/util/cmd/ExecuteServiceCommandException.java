/*
 * Unchecked exception that carries a command's ExecutionResult along with a message, so a handler
 * can inspect the exit code and the captured output.
 */
package com.jetbrains.service.util.cmd;

import org.jetbrains.annotations.NotNull;

public class ExecuteServiceCommandException extends RuntimeException {
    @NotNull
    private final ExecutionResult myCommandExecutionResult;

    public ExecuteServiceCommandException(String errorMessage, @NotNull ExecutionResult commandExecutionResult) {
        super(errorMessage);
        myCommandExecutionResult = commandExecutionResult;
    }

    @NotNull
    public ExecutionResult getCommandExecutionResult() {
        return myCommandExecutionResult;
    }
}
