/*
 * Tests ServiceConfLocationResolver. The service home comes from the service-folder-in-bundle
 * property, and its pointer file holds an absolute config path, which is returned and created.
 * Without a home, the contract exception is thrown.
 */
package com.jetbrains.service.util.contract;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ServiceConfLocationResolverTest {
  @Test
  void followsAbsolutePointerOfServiceHome(@TempDir Path dir) throws Exception {
    Path home = Files.createDirectory(dir.resolve("home"));
    // conf is not created here; the assertion below expects the resolver to make it.
    Path conf = dir.resolve("conf");
    Files.writeString(home.resolve(ServiceConfLocationResolver.SERVICE_CONF_LOCATION_FILE_NAME), conf.toString());
    Properties properties = new Properties();
    properties.setProperty("service-folder-in-bundle", home.toString());

    assertEquals(conf.toFile(), new ServiceConfLocationResolver().resolve(properties));
    assertTrue(Files.isDirectory(conf));
  }

  @Test
  void serviceHomeIsMandatory() {
    assertThrows(BundleContractViolationException.class, () -> new ServiceConfLocationResolver().resolve(new Properties()));
  }
}
