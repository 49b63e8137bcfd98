/*
 * Launches a script through Runtime.exec. The constructor fixes the command line once, from
 * CmdUtil.constructCommandLine plus both argument lists, and start, getCommandLine and
 * getWorkDirectory all read that same state.
 */
package com.jetbrains.service.util.cmd;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultProcessExecutor implements ProcessExecutor {

    private final CmdUtil.CommandLine myCommandLine;
    private final Path myWorkDirectory;

    public DefaultProcessExecutor(@NotNull String scriptName, @Nullable Path workDirectory, List<String> commandArguments, @NotNull List<String> additionalArguments) {
        // commandArguments must be non-null, since toArray is called on it.
        myCommandLine = buildCommandLine(scriptName, commandArguments, additionalArguments);
        myWorkDirectory = workDirectory;
    }

    private CmdUtil.CommandLine buildCommandLine(@NotNull String scriptName, List<String> commandArguments, @NotNull List<String> additionalArguments) {
        CmdUtil.CommandLine commandLine = CmdUtil.constructCommandLine(scriptName);
        commandLine.addArguments(commandArguments.toArray(new String[commandArguments.size()]));
        // Additional arguments follow the command arguments: ["start"] and ["--debug"] give the
        // script, then "start", then "--debug".
        commandLine.addArguments(additionalArguments.toArray(new String[additionalArguments.size()]));

        return commandLine;
    }

    @NotNull
    @Override
    public Process start() throws IOException {
        // A null environment lets the child inherit this JVM's environment, and a null directory
        // lets it inherit this JVM's working directory.
        return Runtime.getRuntime().exec(myCommandLine.toStrings(), null, myWorkDirectory != null ? myWorkDirectory.toFile() : null);
    }

    @Override
    public List<String> getCommandLine() {
        // Builds a fresh list from toStrings on each call.
        return Arrays.asList(myCommandLine.toStrings());
    }

    @Override
    public Path getWorkDirectory() {
        return myWorkDirectory;
    }
}
