/*
 * Runs an external command or script and returns its exit code plus its captured standard output
 * and error. A ProcessExecutor supplies the command line and launches the process.
 * executeCommandWithExitCode then starts two LogStreamThread readers on the error and output pipes
 * and a WaitThread on the process, and waits using timeouts read from an ExecutionContext or the
 * defaults below. Once the process ends, the readers get a short grace period and are then stopped
 * and joined; a failure in any of the three threads becomes a StatusException. getScriptName and
 * constructCommandLine pick a platform-specific script file and, on Windows, wrap it for the
 * command interpreter, while the nested CommandLine holds the executable and its argument list.
 */
package com.jetbrains.service.util.cmd;

import com.jetbrains.service.util.ConfiguratorUtils;
import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdUtil {
    private static final String CMD_EXTENSION = ".cmd";
    private static final String BAT_EXTENSION = ".bat";
    private static final String SH_EXTENSION = ".sh";
    /**
     * Five minutes. A run that exceeds it is destroyed, and the wait after destroy uses the same
     * limit, so a stuck call can take up to ten minutes before it throws.
     */
    private static final int DEFAULT_MAX_COMMAND_EXECUTION_TIME_MS = 300000;
    /**
     * How long each reader thread may keep draining output after the process has exited, before it
     * is told to stop.
     */
    private static final int DEFAULT_WAIT_FOR_OUTPUT_MS = 200;
    private static final boolean DEFAULT_LOG_OUTPUT_TO_CONSOLE = true;
    private static final boolean DEFAULT_LOG_ERROR_TO_CONSOLE = true;
    private static final boolean DEFAULT_COLLECT_OUTPUT = true;

    private static final Logger LOG = LoggerFactory.getLogger(CmdUtil.class);

    /**
     * Produces only a display string, not something to execute. Null arguments are dropped and
     * path separators in cmd are normalised, so "bin/run" with ["a", null, "b"] on Linux is listed
     * as "bin/run", "a", "b" inside the brackets added by commandToString.
     */
    @NotNull
    public static String buildCommand(@NotNull String cmd, @NotNull Collection<String> commandArguments) {
        CommandLine commandLine = new CommandLine(cmd);
        commandLine.addArguments(commandArguments.toArray(new String[commandArguments.size()]));
        return commandLine.toString();
    }

    /**
     * Passes no context, so every setting takes the defaults above.
     */
    @NotNull
    public static ExecutionResult executeCommandWithExitCode(@NotNull String scriptName, Path directory, @Nullable String cmdCaller,
                                                             List<String> commandArguments, List<String> additionalArguments) {
        return executeCommandWithExitCode(scriptName, directory, cmdCaller, commandArguments, additionalArguments, null);
    }

    /**
     * Maps the three explicit settings into an ExecutionContext. logErrorToConsole and
     * collectOutput stay unset, so both fall back to their default of true.
     */
    @Deprecated
    @NotNull
    public static ExecutionResult executeCommandWithExitCode(@NotNull String scriptName, Path directory, @Nullable String cmdCaller,
                                                             List<String> commandArguments, List<String> additionalArguments,
                                                             int executionTimeout, int outputWaitTimeout, boolean logOutputToConsole) {
        ExecutionContext context = new ExecutionContext();
        context.put(ExecutionContext.Param.executionTimeoutInMillis, executionTimeout);
        context.put(ExecutionContext.Param.outputWaitTimeoutInMillis, outputWaitTimeout);
        context.put(ExecutionContext.Param.logOutputToConsole, logOutputToConsole);

        return executeCommandWithExitCode(scriptName, directory, cmdCaller, commandArguments,
                additionalArguments, context);
    }

    /**
     * Builds a DefaultProcessExecutor, so the script runs through constructCommandLine with
     * commandArguments followed by additionalArguments.
     */
    @NotNull
    public static ExecutionResult executeCommandWithExitCode(@NotNull String scriptName, Path directory, @Nullable String cmdCaller,
                                                             List<String> commandArguments, @NotNull List<String> additionalArguments,
                                                             ExecutionContext context) {
        DefaultProcessExecutor processExecutor =
                new DefaultProcessExecutor(scriptName, directory, commandArguments, additionalArguments);

        return executeCommandWithExitCode(cmdCaller, context, processExecutor);
    }

    /**
     * Core runner. A null context, or a context without a given key, yields the default for that
     * setting. Values must be stored as Integer for the two timeouts and as Boolean for the flags,
     * because get casts them to the default's type. Throws StatusException on timeout, IO failure,
     * interruption or a failed helper thread, and RuntimeException when the process outlives
     * destroy.
     */
    @NotNull
    public static ExecutionResult executeCommandWithExitCode(@Nullable String cmdCaller, ExecutionContext context, ProcessExecutor processExecutor) {
        int executionTimeout = context != null ? context.get(ExecutionContext.Param.executionTimeoutInMillis, DEFAULT_MAX_COMMAND_EXECUTION_TIME_MS) : DEFAULT_MAX_COMMAND_EXECUTION_TIME_MS;
        int outputWaitTimeout = context != null ? context.get(ExecutionContext.Param.outputWaitTimeoutInMillis, DEFAULT_WAIT_FOR_OUTPUT_MS) : DEFAULT_WAIT_FOR_OUTPUT_MS;
        boolean logOutputToConsole = context != null ? context.get(ExecutionContext.Param.logOutputToConsole, DEFAULT_LOG_OUTPUT_TO_CONSOLE) : DEFAULT_LOG_OUTPUT_TO_CONSOLE;
        boolean logErrorToConsole = context != null ? context.get(ExecutionContext.Param.logErrorToConsole, DEFAULT_LOG_ERROR_TO_CONSOLE) : DEFAULT_LOG_ERROR_TO_CONSOLE;
        boolean collectOutput = context != null ? context.get(ExecutionContext.Param.collectOutput, DEFAULT_COLLECT_OUTPUT) : DEFAULT_COLLECT_OUTPUT;

        // Computed once before starting, so every log line and exception message below names the
        // same command.
        String commandLineStringRepresentation = commandToString(processExecutor.getCommandLine());
        LOG.debug("Executing " + commandLineStringRepresentation + " in directory [" + processExecutor.getWorkDirectory() + "]");

        Process process = null;
        try {
            process = processExecutor.start();

            // For cmdCaller "deploy", each console line is prefixed "deploy: "; a null or blank
            // caller gives no prefix. The thread names below use cmdCaller as it stands, so a null
            // caller yields names such as "ErrLoggerFor:null".
            final String outputPrefix = (cmdCaller != null && !cmdCaller.trim().isEmpty()) ? (cmdCaller + ": ") : "";

            // Create logger
            LogStreamThread errLogger = new LogStreamThread(process.getErrorStream(), logErrorToConsole, outputPrefix, collectOutput);
            // Both readers start before the wait, so the pipes are drained while the process runs.
            // A child that fills an undrained pipe buffer blocks, and the run would end in a
            // timeout.
            errLogger.setName("ErrLoggerFor:" + cmdCaller);
            errLogger.start();

            // Create logger
            LogStreamThread outLogger = new LogStreamThread(process.getInputStream(), logOutputToConsole, outputPrefix, collectOutput);
            outLogger.setName("OutLoggerFor:" + cmdCaller);
            outLogger.start();

            // Close output stream
            process.getOutputStream().close();

            // Start wait thread
            WaitThread waitThread = new WaitThread(process);
            // Standard input was closed just above, so a child that reads it sees end of input
            // instead of waiting. Waiting in a separate thread lets join below put a limit on
            // Process.waitFor, which otherwise blocks indefinitely.
            waitThread.setName("Wait:" + cmdCaller);
            waitThread.start();

            // Join wait thread
            waitThread.join(executionTimeout);

            // Still alive after the limit means the process has not exited. With a timeout of 0,
            // join waits without limit, so this branch is never taken.
            if (waitThread.isAlive()) {
                // Destroy process and wait once more for the same timeout
                process.destroy();
                waitThread.join(executionTimeout);

                if (waitThread.isAlive()) {
                    throw new RuntimeException("Unable to kill process (in timeout state): " + commandLineStringRepresentation);
                } else {
                    // The process did stop after destroy, so this is reported as a timeout rather
                    // than as a failure to kill.
                    throw new StatusException("Timeout running process: " + commandLineStringRepresentation);
                }
            }

            // Join output thread
            errLogger.join(outputWaitTimeout);
            // Each reader gets up to outputWaitTimeout, so with the 200 ms default the grace
            // period is at most 400 ms in all. A reader that has already reached end of stream
            // returns at once.
            outLogger.join(outputWaitTimeout);

            // Close streams
            errLogger.setInterruptFlag();
            // Setting the flag makes InterruptableInputStream throw InterruptedIOException at its
            // next poll, which the reader treats as a normal stop. This is what lets the unbounded
            // joins below return even when a pipe has not reached end of stream.
            outLogger.setInterruptFlag();
            // Joining without a limit ensures both buffers are complete and the failure flags
            // final before they are read below.
            errLogger.join();
            outLogger.join();

            // Check results

            if (waitThread.isInterruptedFlagSet()) {
                // Checked first because the exit code stays -1 when waitFor did not complete
                // normally.
                throw new StatusException("Wait Thread was interrupted: " + commandLineStringRepresentation);
            }

            final boolean errThreadFailed = errLogger.isFailed();
            final boolean outThreadFailed = outLogger.isFailed();

            // The error stream is checked first, so when both readers fail only the error-stream
            // message is reported.
            if (errThreadFailed) {
                throw new StatusException("Err Logger failed: " + commandLineStringRepresentation);
            }

            if (outThreadFailed) {
                throw new StatusException("Out Input Thread failed: " + commandLineStringRepresentation);
            }

            // The strings are empty when collectOutput is false.
            final ExecutionResult executionResult = new ExecutionResult(waitThread.getExitCode(), outLogger.getOutputString(), errLogger.getOutputString());
            // The error part is appended only when non-empty; exit 0 with output "ok" and no error
            // text logs "... exited with code 0 and output: [ok]".
            LOG.debug(String.format("Command [%s] exited with code %s and output: [%s]%s", commandLineStringRepresentation, executionResult.exitCode,
                    executionResult.myCommandOutput, executionResult.myCommandError.isEmpty() ? "" :
                            "," + System.lineSeparator() + "error: [" + executionResult.myCommandError + "]")
            );

            return executionResult;
        } catch (IOException e) {
            // The IOException comes either from start, for example when the executable cannot be
            // launched, or from closing standard input.
            throw new StatusException("Error executing command " + commandLineStringRepresentation + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Only the joins throw this, so the process has started; it is not left running.
            process.destroy();
            throw new StatusException("Interrupted execution of " + commandLineStringRepresentation, e);
        }
    }

    /**
     * Formats a command as a bracketed list using ConfiguratorUtils.join with ", "; used for log
     * and exception messages.
     */
    @NotNull
    public static String commandToString(List<String> commandLine) {
        return "[" + ConfiguratorUtils.join(commandLine, ", ") + "]";
    }

    /**
     * On Windows "run.cmd" becomes ["cmd", "/C", "run.cmd"], so the command interpreter runs the
     * script; elsewhere the script name itself is the executable, giving ["run.sh"].
     */
    static CommandLine constructCommandLine(String scriptName) {
        CommandLine commandLine;
        if (SystemUtil.isWindows()) {
            commandLine = new CommandLine("cmd");
            commandLine.addArguments(new String[]{"/C", scriptName});
        } else {
            commandLine = new CommandLine(scriptName);
        }
        return commandLine;
    }

    /**
     * Looks in workingDirectory for a readable script named basename plus a platform extension,
     * and returns the relative name, not the full path. On Windows "bin/start" becomes
     * "bin\start.cmd" if that is readable, otherwise "bin\start.bat"; elsewhere only
     * "bin/start.sh" is tried, with no separator change. Throws StatusException when no candidate
     * is readable.
     */
    @NotNull
    public static String getScriptName(Path workingDirectory, final String basename) {
        if (SystemUtil.isWindows()) {
            String patchedBaseName = basename.replace('/', File.separatorChar);
            String cmdName = patchedBaseName + CMD_EXTENSION;
            Path cmdScript = workingDirectory.resolve(cmdName);
            if (Files.isReadable(cmdScript)) {
                return cmdName;
            }

            String batName = patchedBaseName + BAT_EXTENSION;
            Path batScript = workingDirectory.resolve(batName);
            if (Files.isReadable(batScript)) {
                return batName;
            }
        } else {
            String shName = basename + SH_EXTENSION;
            Path shScript = workingDirectory.resolve(shName);
            if (Files.isReadable(shScript)) {
                return shName;
            }
        }
        throw new StatusException("Unable to find script " + basename + " under " + workingDirectory + " with standard extensions");
    }

    /**
     * An executable plus an ordered argument list; toStrings puts the executable at index 0, in
     * the form Runtime.exec takes.
     */
    public static class CommandLine {
        /**
         * executable name or path
         */
        private final String executable;
        /**
         * Arguments of the program
         */
        private Vector<String> arguments = new Vector<String>();

        CommandLine(@NotNull String executable) {
            this.executable = cleanExecutable(executable);
        }

        /**
         * Rejects a blank name with IllegalArgumentException, then rewrites both separator kinds
         * to the platform one: "a/b" becomes "a\b" on Windows and "a\b" becomes "a/b" on Linux.
         * The name itself is not trimmed.
         */
        private String cleanExecutable(@NotNull String executable) {
            if (executable.trim().length() == 0) {
                throw new IllegalArgumentException("Executable can not be empty");
            }
            //change unix separators to windows if OS is windows otherwise leave it as is
            executable = executable.replace('/', File.separatorChar);
            //change windows separators to unix if not windows
            executable = executable.replace('\\', File.separatorChar);
            return executable;
        }

        /**
         * Adds command-line arguments to the existing command
         */
        CommandLine addArguments(@Nullable String[] arguments) {
            // A null array is ignored and addArgument drops null elements, so lists containing
            // nulls can be passed.
            if (arguments == null) {
                return this;
            }
            for (String argument : arguments) {
                addArgument(argument);
            }
            return this;
        }

        void addArgument(String argument) {
            if (argument == null) return;
            this.arguments.add(argument);
        }

        /**
         * Returns the command line as an array of Strings
         */
        @NotNull
        String[] toStrings() {
            // One slot more than the arguments, for the executable at index 0; with no arguments
            // the array holds only the executable.
            String[] result = new String[this.arguments.size() + 1];
            result[0] = this.executable;
            System.arraycopy(this.arguments.toArray(new String[arguments.size()]), 0, result, 1, result.length - 1);
            return result;
        }

        @Override
        public String toString() {
            return CmdUtil.commandToString(Arrays.asList(toStrings()));
        }
    }
}
