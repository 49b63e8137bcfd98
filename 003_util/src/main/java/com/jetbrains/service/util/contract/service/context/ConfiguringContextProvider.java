/*
 * Adds the new property values to apply on top of the saved configuration.
 */
package com.jetbrains.service.util.contract.service.context;

import java.util.Map;

public interface ConfiguringContextProvider extends CommonContextProvider {
    Map<String, String> getNewProperties();
}
