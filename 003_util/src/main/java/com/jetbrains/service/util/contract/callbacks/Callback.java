/*
 * Contract for code run at service lifecycle points with named parameters.
 */
package com.jetbrains.service.util.contract.callbacks;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface Callback {
  String PERFORM_METHOD_NAME = "perform";

  void perform(@NotNull Map<String, Object> callbackParameters);
}
