/*
 * Tests CmdUtil with the sh and sleep commands, so it needs a Unix-like system. A command's exit
 * code and output are returned, a timeout in the ExecutionContext turns a long command into a
 * StatusException, and a script is found by its base name.
 */
package com.jetbrains.service.util.cmd;

import com.jetbrains.service.util.StatusException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CmdUtilTest {
  @Test
  void runsCommandAndReturnsExitCodeAndOutput() {
    ExecutionResult result = CmdUtil.executeCommandWithExitCode("sh", null, "test", Collections.emptyList(),
        Arrays.asList("-c", "echo first; echo second; exit 3"));

    assertEquals(3, result.exitCode);
    // Output lines are joined with the platform line separator, and the last newline is dropped.
    assertEquals("first" + System.lineSeparator() + "second", result.myCommandOutput);
  }

  @Test
  void commandPastItsTimeoutFails() {
    ExecutionContext context = new ExecutionContext();
    // 300 ms against a 10-second sleep, so the timeout always fires first.
    context.put(ExecutionContext.Param.executionTimeoutInMillis, 300);

    StatusException e = assertThrows(StatusException.class, () -> CmdUtil.executeCommandWithExitCode("sleep", null, "test",
        Collections.emptyList(), Collections.singletonList("10"), context));
    assertTrue(e.getMessage().startsWith("Timeout running process: [sleep, 10]"), e.getMessage());
  }

  @Test
  void findsShellScriptByBaseName(@TempDir Path dir) throws Exception {
    Files.createFile(dir.resolve("start.sh"));

    assertEquals("start.sh", CmdUtil.getScriptName(dir, "start"));
    // With no stop script in the folder, the lookup throws instead of returning null.
    assertThrows(StatusException.class, () -> CmdUtil.getScriptName(dir, "stop"));
  }
}
