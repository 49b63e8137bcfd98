/*
 * Exposes a plain string map as a property source. Each adapter operation forwards straight to the
 * matching Map method on the map that is passed in.
 */
package com.jetbrains.service.util.properties.adapters;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MapAdapter extends PropertySourceAdapter<Map<String, String>> {
  @Override
  public String get(@NotNull String property, @NotNull Map<String, String> allProperties) {
    return allProperties.get(property);
  }

  @Override
  public void set(@NotNull String property, String value, @NotNull Map<String, String> allProperties) {
    allProperties.put(property, value);
  }

  @Override
  public Set<String> stringPropertyNames(@NotNull Map<String, String> allProperties) {
    // Returns the map's live key view, so removing a name from it also removes that entry from the
    // map.
    return allProperties.keySet();
  }

  @Override
  public boolean containsKey(@NotNull String property, @NotNull Map<String, String> allProperties) {
    return allProperties.containsKey(property);
  }

}
