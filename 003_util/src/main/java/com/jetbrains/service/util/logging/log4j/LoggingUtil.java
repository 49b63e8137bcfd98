/*
 * Programmatically configures log4j2 and tells whether it already has a real configuration.
 * setupLogging builds a root logger at DEBUG or INFO with an optional rolling file appender and an
 * optional console appender, quiets one Jetty logger, and applies the result even when a logger
 * context already exists. isConfigured reports false only while the core context still runs
 * log4j's null or default configuration.
 */
package com.jetbrains.service.util.logging.log4j;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.NullConfiguration;
import org.apache.logging.log4j.core.config.Reconfigurable;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.AppenderRefComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.status.StatusLogger;
import org.jetbrains.annotations.Nullable;

public class LoggingUtil {
  /**
   * Timestamp, level padded to 6 characters, logger name padded and cut to 30 characters, then the
   * message.
   */
  private static final String LOGGING_PATTERN = "[%d] %6p - %30.30c - %m %n";
  /**
   * Console lines show only the message after an asterisk.
   */
  private static final String CONSOLE_LOGGING_PATTERN = "* %m %n";

  public static void setupConsoleLogging(boolean debug) {
    // Console only: no file appender is added.
    setupLogging(debug, null, true);
  }

  //configures log4j2 with an optional rolling file appender and an optional console appender
  public static void setupLogging(boolean enableDebugMessages, @Nullable File targetFile, boolean consoleLogging) {
    ConfigurationBuilder<BuiltConfiguration> configBuilder = ConfigurationBuilderFactory.newConfigurationBuilder();

    RootLoggerComponentBuilder rootLoggerComponentBuilder =
        configBuilder.newRootLogger(enableDebugMessages ? Level.DEBUG : Level.INFO);


    if (targetFile != null) {
      File parent = targetFile.getParentFile();
      // Creates missing parent directories and fails with a RuntimeException if they cannot be
      // made.
      if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
        throw new RuntimeException("Could not create directory " + parent);
      }

      LayoutComponentBuilder layoutBuilder =
          configBuilder.newLayout("PatternLayout")
              .addAttribute("pattern", LOGGING_PATTERN);

      ComponentBuilder triggeringPolicy = configBuilder.newComponent("Policies")
          .addComponent(configBuilder.newComponent("SizeBasedTriggeringPolicy")
              .addAttribute("size", "10Mb"));

      ComponentBuilder strategy = configBuilder.newComponent("DefaultRolloverStrategy")
          .addAttribute("max", 3).addAttribute("fileIndex", "min");

      AppenderComponentBuilder appenderComponentBuilder = configBuilder.newAppender("FILE", "RollingFile")
          .addAttribute("fileName", targetFile.getAbsolutePath())
          .addAttribute("filePattern", targetFile.getAbsolutePath()
              .replace(".log", "") + "-%i.log.gz")
          .addComponent(triggeringPolicy)
          .addComponent(strategy)
          .add(layoutBuilder);
      configBuilder.add(appenderComponentBuilder);

      AppenderRefComponentBuilder fileAppenderRef = configBuilder.newAppenderRef("FILE").addAttribute("level",
          enableDebugMessages ? "debug" : "info");
      rootLoggerComponentBuilder.add(fileAppenderRef);
    }

    if (consoleLogging) {
      LayoutComponentBuilder consoleLayoutBuilder =
          configBuilder.newLayout("PatternLayout")
              .addAttribute("pattern", CONSOLE_LOGGING_PATTERN);

      AppenderComponentBuilder consoleAppenderComponentBuilder = configBuilder.newAppender("CONSOLE", "Console")
          .add(consoleLayoutBuilder);
      configBuilder.add(consoleAppenderComponentBuilder);

      AppenderRefComponentBuilder consoleAppenderRef = configBuilder.newAppenderRef("CONSOLE").addAttribute("level",
          enableDebugMessages ? "debug" : "info");
      rootLoggerComponentBuilder.add(consoleAppenderRef);
    }

    configBuilder.add(rootLoggerComponentBuilder);
    // The Jetty descriptor processor logs only warnings and above, whatever the root level.
    configBuilder.add(configBuilder.newLogger("org.eclipse.jetty.webapp.StandardDescriptorProcessor", Level.WARN));

    BuiltConfiguration configuration = configBuilder.build();

    LoggerContext ctx = Configurator.initialize(configuration);
    // Configurator.initialize returns an existing context without applying the new configuration.
    // In that case onChange with a Reconfigurable that returns the built configuration forces the
    // context to switch to it.
    if (configuration != ctx.getConfiguration()) {
      ctx.onChange(new Reconfigurable() {
        @Override
        public Configuration reconfigure() {
          return configuration;
        }
      });
    }
  }

  /**
   * Stop logging status while checking, otherwise warnings displayed on the screen.
   *
   * @return true logger is initialized with some real configuration
   */
  public static boolean isConfigured() {
      // The previous status-logger level is saved so the finally block can restore it.
      Level statusLoggerLevel = StatusLogger.getLogger().getLevel();

      try {
      // Raising the level to FATAL hides status warnings that getContext may print while nothing
      // is configured.
      StatusLogger.getLogger().setLevel(Level.FATAL);

      if (!(LogManager.getContext() instanceof LoggerContext)) {
        // A context from a log4j API implementation other than core cannot be inspected and is
        // treated as configured.
        return true;
      }

      LoggerContext loggerContext = (LoggerContext)LogManager.getContext();
      // NullConfiguration and DefaultConfiguration are the fallbacks log4j uses before any setup.
      return !(loggerContext.getConfiguration() instanceof NullConfiguration) &&
             !(loggerContext.getConfiguration() instanceof DefaultConfiguration);
    } finally {
      StatusLogger.getLogger().setLevel(statusLoggerLevel);
    }
  }
}
