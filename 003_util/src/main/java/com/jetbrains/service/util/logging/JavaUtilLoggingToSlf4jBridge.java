/*
 * Routes java.util.logging output to SLF4J by resetting the JUL LogManager and installing a
 * per-context-classloader bridge handler. install() returns early if that handler is already
 * present and replaces a standard SLF4JBridgeHandler with a warning. The root and global JUL
 * loggers then get a level read from a system property, defaulting to INFO.
 */
package com.jetbrains.service.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

import static java.lang.String.format;

public class JavaUtilLoggingToSlf4jBridge {
    private static final Level DEFAULT_JUL_LOG_LEVEL = Level.INFO;
    private final static Logger LOG = LoggerFactory.getLogger(JavaUtilLoggingToSlf4jBridge.class);

    public static void install() {
        if (SLF4JBridgePerContextClassLoaderHandler.isInstalled()) {
            LOG.debug(format("[%s] has already bean installed", SLF4JBridgePerContextClassLoaderHandler.class));
            return;
        }
        if (SLF4JBridgeHandler.isInstalled()) {
            LOG.warn(format("[%s] has already bean installed, it will be replaced with customized [%s]",
                    SLF4JBridgeHandler.class.getName(), SLF4JBridgePerContextClassLoaderHandler.class.getName()));
        }
        // Resetting removes the handlers of all JUL loggers, including any standard bridge, before
        // the custom handler goes in.
        LogManager.getLogManager().reset();
        SLF4JBridgePerContextClassLoaderHandler.install();

        //determine log level
        final Level level = getJulLogLevel();

        //apply log level for ROOT
        SLF4JBridgePerContextClassLoaderHandler.getRootLogger().setLevel(level);
        //apply for the global logger
        java.util.logging.Logger.getGlobal().setLevel(level);
    }

    private static Level getJulLogLevel() {
        //if specific property defined in configuration we at first try - use it, otherwise we use default log level
        String levelAsString = System.getProperty("jetbrains.ring.jul_to_slf4j.log.level",
                DEFAULT_JUL_LOG_LEVEL.getName());
        Level level;
        try {
            level = Level.parse(levelAsString);
        } catch (Exception e) {
            level = DEFAULT_JUL_LOG_LEVEL;
        }
        return level;
    }
}
