/*
 * Base for the lifecycle callbacks: the final perform sets up console logging unless the
 * parameters ask to skip it, runs the subclass doPerform, then logs a debug message when it
 * finishes. If doPerform throws, the exception propagates and the finish message is not logged.
 */
package com.jetbrains.service.util.contract.callbacks.impl.log4j;

import com.jetbrains.service.util.contract.callbacks.Callback;
import com.jetbrains.service.util.contract.callbacks.CallbackParameters;
import com.jetbrains.service.util.logging.log4j.LoggingUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceCallbackBase implements Callback {
  @Override
  public final void perform(@NotNull Map<String, Object> callbackParameters) {
    initLogging(callbackParameters);

    doPerform(callbackParameters);

    getLogger().debug(String.format("%s finished executing", getClass().getName()));
  }

  protected abstract void doPerform(@NotNull Map<String, Object> callbackParameters);


  protected final Logger getLogger(){
    return LoggerFactory.getLogger(getClass());
  }

  private void initLogging(@NotNull Map<String, Object> callbackParameters){
    if(!shouldSkipLoggingInit(callbackParameters)) {
      // The debug flag is read as a String, while the skip flag below is read as a Boolean object,
      // so callers must pass each one with its own type.
      final boolean isDebugEnabled = Boolean.valueOf((String)callbackParameters.get(CallbackParameters.Common.IS_DEBUG_ENABLED));
      try {
        LoggingUtil.setupConsoleLogging(isDebugEnabled);
      } catch (Throwable t) {
        // Any failure while setting up logging is only logged at debug level, so the callback
        // still runs.
        getLogger().debug(String.format("Failed to configure logging subsystem: %s", t.getMessage()));
      }
    }
  }

  private boolean shouldSkipLoggingInit(@NotNull Map<String, Object> callbackParameters) {
    final Boolean skipLoggingInitializationFlag =
        (Boolean)callbackParameters.get(CallbackParameters.Common.SKIP_DEFAULT_LOGGING_INITIALIZATION);
    // An absent or null flag counts as false, so logging is set up by default.
    return Boolean.TRUE.equals(skipLoggingInitializationFlag);
  }
}
