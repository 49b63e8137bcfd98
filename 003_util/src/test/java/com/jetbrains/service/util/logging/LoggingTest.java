/*
 * Tests the wiring of java.util.logging into SLF4J, with a log file set up by LoggingUtil.
 * Installing the bridge twice leaves one handler, JUL records reach the file, and a record logged
 * while the context class loader has its own SLF4J copy goes to that copy instead. The Jetty
 * descriptor processor logger keeps only warnings.
 */
package com.jetbrains.service.util.logging;

import com.jetbrains.service.util.logging.log4j.LoggingUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.LogManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

import static org.junit.jupiter.api.Assertions.*;

class LoggingTest {
  @Test
  void javaUtilLoggingReachesLogFileThroughOneBridge(@TempDir Path dir) throws Exception {
    JavaUtilLoggingToSlf4jBridge.install();
    // Installed twice on purpose; the count below expects a single bridge handler on the root
    // logger.
    JavaUtilLoggingToSlf4jBridge.install();
    File logFile = dir.resolve("logs/service.log").toFile();
    LoggingUtil.setupLogging(false, logFile, false);

    java.util.logging.Logger.getLogger("jul.test").info("record from JUL");

    assertEquals(1, Arrays.stream(LogManager.getLogManager().getLogger("").getHandlers())
        .filter(handler -> handler instanceof SLF4JBridgeHandler).count());
    // The expected text shows the logger name and message joined by " - " in the file layout.
    assertTrue(Files.readString(logFile.toPath()).contains("jul.test - record from JUL"));
  }

  @Test
  void recordGoesToBridgeCopyOfContextClassLoader(@TempDir Path dir) throws Exception {
    JavaUtilLoggingToSlf4jBridge.install();
    File logFile = dir.resolve("service.log").toFile();
    LoggingUtil.setupLogging(false, logFile, false);
    // Like a web application that brings its own SLF4J and bridge.
    URL[] ownCopy = {codeSource(SLF4JBridgeHandler.class), codeSource(LoggerFactory.class)};
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    // With the platform class loader as parent, the test's own SLF4J classes are hidden, so the
    // bridge class found through this loader is a different one from the bridge on the test class
    // path.
    try (URLClassLoader webAppLoader = new URLClassLoader(ownCopy, ClassLoader.getPlatformClassLoader())) {
      thread.setContextClassLoader(webAppLoader);
      java.util.logging.Logger.getLogger("jul.test").info("record of the web application");
    } finally {
      // Restored in finally so that later records go through the usual bridge.
      thread.setContextClassLoader(previous);
    }
    java.util.logging.Logger.getLogger("jul.test").info("record of the service");

    String log = Files.readString(logFile.toPath());
    // That record went to the loader's own SLF4J copy, so it must not appear in the service log.
    assertFalse(log.contains("record of the web application"), log);
    assertTrue(log.contains("record of the service"), log);
  }

  @Test
  void descriptorProcessorLogsOnlyWarnings(@TempDir Path dir) throws Exception {
    File logFile = dir.resolve("service.log").toFile();
    LoggingUtil.setupLogging(false, logFile, false);

    org.slf4j.Logger logger = LoggerFactory.getLogger("org.eclipse.jetty.webapp.StandardDescriptorProcessor");
    logger.info("descriptor info");
    logger.warn("descriptor warning");

    String log = Files.readString(logFile.toPath());
    // The info line is dropped while the warning is kept, so this logger's threshold is WARN.
    assertFalse(log.contains("descriptor info"), log);
    assertTrue(log.contains("descriptor warning"), log);
  }

  private static URL codeSource(Class<?> aClass) {
    return aClass.getProtectionDomain().getCodeSource().getLocation();
  }
}
