/*
 * Static helpers for joining strings and for reading and writing java.util.Properties files. Both
 * file methods turn any IOException into an unchecked StatusException whose message names the
 * file, so callers handle no checked exceptions. Try-with-resources closes the stream even when
 * store or load fails.
 */
package com.jetbrains.service.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes service config files in plain java.util.Properties format.
 */
public class ConfiguratorUtils {
  @NotNull
  public static String join(@NotNull Collection<String> items, @NotNull String separator) {
    return String.join(separator, items);
  }

  public static void savePropertiesFile(@NotNull File file, @NotNull Properties properties) {
    try (OutputStream out = new FileOutputStream(file)) {
      // With a null comment, store writes only its timestamp header line before the entries.
      properties.store(out, null);
    } catch (IOException e) {
      throw new StatusException(String.format("Can not save properties file [%s]: %s", file, e.getMessage()), e);
    }
  }

  @NotNull
  public static Properties loadPropertiesFile(@NotNull File file) {
    // A fresh object is made on each call, and a missing file throws StatusException instead of
    // giving an empty set.
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      throw new StatusException(String.format("Can not load properties file [%s]: %s", file, e.getMessage()), e);
    }
    return properties;
  }
}
