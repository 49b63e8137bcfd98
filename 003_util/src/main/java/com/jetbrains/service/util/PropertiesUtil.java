package com.jetbrains.service.util;

import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class PropertiesUtil {
  /**
   * Entries with a null value are skipped, since Properties holds no nulls.
   */
  @NotNull
  public static Properties convertToProperties(@NotNull Map<String, String> map) {
    Properties properties = new Properties();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      if (entry.getValue() != null) {
        properties.setProperty(entry.getKey(), entry.getValue());
      }
    }
    return properties;
  }
}
