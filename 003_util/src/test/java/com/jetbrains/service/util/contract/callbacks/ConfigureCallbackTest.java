/*
 * Tests the log4j ConfigureCallback with settings, a home path and a debug flag in its parameter
 * map. It fails while the config path is missing. Once that path is given, it writes
 * service-config.properties there, adds Jetty's session cookie name and creates the temp folder.
 */
package com.jetbrains.service.util.contract.callbacks;

import com.jetbrains.service.util.ConfiguratorUtils;
import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.contract.callbacks.impl.log4j.ConfigureCallback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ConfigureCallbackTest {
  @Test
  void writesServiceConfigFile(@TempDir Path dir) throws Exception {
    Path conf = Files.createDirectory(dir.resolve("conf"));
    Properties settings = new Properties();
    settings.setProperty("id", "svc");
    settings.setProperty("temp-dir", dir.resolve("temp").toString());
    Map<String, Object> parameters = new HashMap<>();
    parameters.put(CallbackParameters.Configure.CONFIG_PROPERTIES_MAP, settings);
    parameters.put(CallbackParameters.Configure.HOME_PATH, dir.toString());
    parameters.put(CallbackParameters.Configure.IS_DEBUG_ENABLED, "false");

    // CONFIG_PATH is the only parameter left out, so this failure is tied to it.
    assertThrows(StatusException.class, () -> new ConfigureCallback().perform(parameters));

    parameters.put(CallbackParameters.Configure.CONFIG_PATH, conf.toString());
    new ConfigureCallback().perform(parameters);

    Properties saved = ConfiguratorUtils.loadPropertiesFile(conf.resolve("service-config.properties").toFile());
    assertEquals("svc", saved.getProperty("id"));
    // The cookie setting is not among the given settings, so the callback must add it.
    assertEquals("JSESSIONID", saved.getProperty("org.eclipse.jetty.servlet.SessionCookie"));
    // temp-dir did not exist before perform ran.
    assertTrue(Files.isDirectory(dir.resolve("temp")));
  }
}
