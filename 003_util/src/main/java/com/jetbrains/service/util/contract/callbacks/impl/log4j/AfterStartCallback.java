/*
 * Base for callbacks run after service start, giving subclasses the service config directory taken
 * from the callback parameters.
 */
package com.jetbrains.service.util.contract.callbacks.impl.log4j;

import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.contract.callbacks.CallbackParameters;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class AfterStartCallback extends ServiceCallbackBase {
  @NotNull
  protected final File getServiceConfigDirectory(Map<String, Object> callbackParameters) {
    if (!callbackParameters.containsKey(CallbackParameters.After.CONFIG_PATH))
      throw new StatusException(String.format("Missing mandatory parameter [%s]", CallbackParameters.After.CONFIG_PATH));

    // The value is expected to be a String path; another type fails here with ClassCastException.
    return new File((String)callbackParameters.get(CallbackParameters.After.CONFIG_PATH));
  }
}
