/*
 * Checks that awaitConfigFile blocks until a file with the finished property set to true appears
 * and then returns that path, and that it throws StatusException for a file that exists but is not
 * marked finished.
 */
package com.jetbrains.service.util.wizard;

import com.jetbrains.service.util.StatusException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationFileWatcherTest {
  @Test
  void returnsOnceFinishedFileIsCreated(@TempDir Path dir) throws Exception {
    Path config = dir.resolve("wizard.properties");
    Thread writer = new Thread(() -> {
      try {
        // The 300 ms delay creates the file only after awaitConfigFile has been called, so the
        // test covers waiting rather than an immediate find.
        Thread.sleep(300);
        Files.writeString(config, WizardResultProperties.WIZARD_CONFIGURATION_FINISHED_PROPERTY + "=true\n");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    writer.start();

    // A watcher that never returns fails the test after 10 seconds instead of hanging the build.
    assertEquals(config, assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> new ConfigurationFileWatcher().awaitConfigFile(config.toString())));
    writer.join();
  }

  @Test
  void failsWhenFileIsNotMarkedFinished(@TempDir Path dir) throws Exception {
    Path config = Files.writeString(dir.resolve("wizard.properties"), "port=8080\n");

    assertThrows(StatusException.class, () -> new ConfigurationFileWatcher().awaitConfigFile(config.toString()));
  }
}
