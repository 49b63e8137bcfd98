/*
 * Base for callbacks run before service start, giving subclasses the logger config file taken from
 * the callback parameters.
 */
package com.jetbrains.service.util.contract.callbacks.impl.log4j;

import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.contract.callbacks.CallbackParameters;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BeforeStartCallback extends ServiceCallbackBase {
  @NotNull
  protected final File getServiceConfigFile(Map<String, Object> callbackParameters) {
    if (!callbackParameters.containsKey(CallbackParameters.Before.CONFIG_FILE))
      throw new StatusException(String.format("Missing mandatory parameter [%s]", CallbackParameters.Before.CONFIG_FILE));

    // The value is expected to be a String path; another type fails here with ClassCastException.
    return new File((String)callbackParameters.get(CallbackParameters.Before.CONFIG_FILE));
  }
}
