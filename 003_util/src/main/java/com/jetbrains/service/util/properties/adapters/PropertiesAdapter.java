/*
 * Exposes java.util.Properties as a property source by forwarding each operation to the matching
 * Properties call on the object that is passed in.
 */
package com.jetbrains.service.util.properties.adapters;

import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PropertiesAdapter extends PropertySourceAdapter<Properties> {
  @Override
  public String get(@NotNull String property, @NotNull Properties allProperties) {
    return allProperties.getProperty(property);
  }

  @Override
  public void set(@NotNull String property, String value, @NotNull Properties allProperties) {
    // Properties is a Hashtable, so setProperty throws NullPointerException for a null value.
    allProperties.setProperty(property, value);
  }

  @Override
  public Set<String> stringPropertyNames(@NotNull Properties allProperties) {
    // Includes names that come from defaults and skips entries whose key or value is not a String.
    return allProperties.stringPropertyNames();
  }

  @Override
  public boolean containsKey(@NotNull String property, @NotNull Properties allProperties) {
    // Checks only the object's own entries, while get also consults defaults, so this can return
    // false for a name that get resolves.
    return allProperties.containsKey(property);
  }
}
