/*
 * Launch strategy for CmdUtil: getCommandLine and getWorkDirectory feed log and error messages,
 * and start creates the process.
 */
package com.jetbrains.service.util.cmd;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ProcessExecutor {
    List<String> getCommandLine();

    @NotNull
    Process start() throws IOException;

    Path getWorkDirectory();
}
