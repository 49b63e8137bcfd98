package com.jetbrains.service.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Forwards java.util.logging records to SLF4J like {@link SLF4JBridgeHandler}, but per context
 * class loader: when the current thread's context class loader sees its own copy of the bridge (a
 * web application with its own SLF4J), the record goes to that copy and so to the web
 * application's logging. Otherwise it goes to this handler's SLF4J. The copy is looked up for each
 * record and not kept, so the handler holds no context class loader and undeployed web applications
 * can go.
 */
public class SLF4JBridgePerContextClassLoaderHandler extends SLF4JBridgeHandler {
  public static void install() {
    getRootLogger().addHandler(new SLF4JBridgePerContextClassLoaderHandler());
  }

  public static boolean isInstalled() {
    for (Handler handler : getRootLogger().getHandlers()) {
      if (handler instanceof SLF4JBridgePerContextClassLoaderHandler) {
        return true;
      }
    }
    return false;
  }

  public static Logger getRootLogger() {
    return LogManager.getLogManager().getLogger("");
  }

  @Override
  public void publish(LogRecord record) {
    Handler handler = getHandler(Thread.currentThread().getContextClassLoader());
    if (handler == this) {
      super.publish(record);
    } else {
      handler.publish(record);
    }
  }

  /**
   * A new copy of the context class loader's own bridge, or this handler where the loader has none
   * of its own.
   */
  private Handler getHandler(ClassLoader contextClassLoader) {
    if (contextClassLoader == null) {
      return this;
    }
    try {
      Class<?> bridgeClass = Class.forName(SLF4JBridgeHandler.class.getName(), true, contextClassLoader);
      if (bridgeClass != SLF4JBridgeHandler.class) {
        return (Handler)bridgeClass.getConstructor().newInstance();
      }
    } catch (ReflectiveOperationException | LinkageError e) {
      // The loader has no bridge of its own, or cannot load it: this handler's SLF4J takes the record.
    }
    return this;
  }
}
