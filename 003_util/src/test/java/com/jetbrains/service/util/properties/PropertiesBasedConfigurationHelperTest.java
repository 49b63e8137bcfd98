/*
 * Tests ServiceConfigurationHelper through the shared Properties helper on one sample
 * configuration for service "tracker". Its own settings are unprefixed, other services use
 * "service.<id>." keys, and "disable.<id>" or "bundle.disable.<id>" switches a service off. The
 * checks cover lookup, listing, URL and sub-context building, lookup by value and version-based
 * upgrade detection.
 */
package com.jetbrains.service.util.properties;

import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.contract.UniqueConstraintViolationException;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PropertiesBasedConfigurationHelperTest {
  private static final PropertiesBasedConfigurationHelper HELPER = PropertiesBasedConfigurationHelper.getHelper();

  private static Properties properties(String text) throws Exception {
    Properties properties = new Properties();
    properties.load(new StringReader(text));
    return properties;
  }

  /**
   * JUnit makes a new instance for each test, so this field is rebuilt each time and the
   * setProperty in serviceByPropertyMustBeUnique does not leak into other tests.
   */
  private final Properties myProperties = properties(String.join("\n",
      "id=tracker", "port=8081", "host=localhost", "context=/app/tracker",
      "bundle.base-url=http://localhost:8080/app",
      "service.hub.port=8082", "service.hub.host=localhost", "service.hub.context=/app/",
      "service.wiki.context=/application",
      "service.old.port=8083", "disable.old=true",
      "service.gone.port=8084", "bundle.disable.gone=true"));

  /**
   * Exists only to declare the Exception that the field initializer's properties call can throw.
   */
  PropertiesBasedConfigurationHelperTest() throws Exception {
  }

  @Test
  void readsOwnSettingsUnprefixedAndOthersPrefixed() {
    assertEquals("8081", HELPER.getServiceProperty(myProperties, "port"));
    assertEquals("8082", HELPER.getServiceProperty(myProperties, "hub", "port"));
    // Asking for the own id "tracker" reads the unprefixed keys.
    assertEquals("8081", HELPER.getServiceProperty(myProperties, "tracker", "port"));
  }

  @Test
  void leavesOutDisabledServices() {
    // "old" and "gone" have ports but are disabled, one by each form of the flag, and "tracker"
    // itself is not listed.
    assertEquals(new HashSet<>(Arrays.asList("hub", "wiki")), HELPER.getServices(myProperties));
    // With false, disabled services are listed too.
    assertTrue(HELPER.getServices(myProperties, false).containsAll(Arrays.asList("old", "gone")));
    assertThrows(StatusException.class, () -> HELPER.getServiceInternalBaseUrl(myProperties, "old"));
    assertThrows(StatusException.class, () -> HELPER.getServiceInternalBaseUrl(myProperties, "gone"));
  }

  @Test
  void buildsInternalBaseUrl() {
    // hub's host localhost, port 8082 and context "/app/" give this URL, trailing slash kept.
    assertEquals("http://localhost:8082/app/", HELPER.getServiceInternalBaseUrl(myProperties, "hub"));
    assertEquals("http://localhost:8081/app/tracker", HELPER.getServiceInternalBaseUrl(myProperties, "tracker"));
  }

  @Test
  void subContextIsServiceContextUnderBaseUrlPath() {
    // The base URL path is "/app", so "/app/tracker" leaves "/tracker" and "/app/" leaves "/".
    assertEquals("/tracker", HELPER.getServiceSubContext(myProperties, "tracker"));
    assertEquals("/", HELPER.getServiceSubContext(myProperties, "hub"));
    // "application" is not under "app": whole path segments are compared.
    assertThrows(StatusException.class, () -> HELPER.getServiceSubContext(myProperties, "wiki"));
  }

  @Test
  void serviceByPropertyMustBeUnique() {
    assertEquals("hub", HELPER.getServiceByProperty(myProperties, "port", "8082"));
    // Port 8083 belongs only to the disabled "old", so no service matches.
    assertNull(HELPER.getServiceByProperty(myProperties, "port", "8083"));
    // wiki now shares port 8082 with hub, so two services match.
    myProperties.setProperty("service.wiki.port", "8082");
    assertThrows(UniqueConstraintViolationException.class, () -> HELPER.getServiceByProperty(myProperties, "port", "8082"));
  }

  @Test
  void detectsUpgradeAndCleanInstallationFromVersions() throws Exception {
    // An upgrade is detected when previously-started-version differs from version, or when the
    // bundle's current and previously started product versions differ.
    assertTrue(HELPER.isServiceUpgrade(properties("id=tracker\nversion=2.0\npreviously-started-version=1.0")));
    assertFalse(HELPER.isServiceUpgrade(properties("id=tracker\nversion=2.0\npreviously-started-version=2.0")));
    assertTrue(HELPER.isServiceUpgrade(properties("id=tracker\nversion=2.0\n" +
        "bundle.current-product-version=5\nbundle.previously-started-product-version=4")));
    // The sample has no previously started product version, so it counts as a clean installation.
    assertTrue(HELPER.isCleanInstallation(myProperties));
    assertFalse(HELPER.isCleanInstallation(properties("bundle.previously-started-product-version=4")));
  }
}
