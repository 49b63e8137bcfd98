/*
 * Tests BundleProperty naming. A property counts as a bundle one with or without the "bundle."
 * prefix, service-specific names are built from a service id, and lookup by name finds only fixed
 * properties.
 */
package com.jetbrains.service.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BundlePropertyTest {
  @Test
  void recognizesBundlePropertiesWithAndWithoutPrefix() {
    assertTrue(BundleProperty.isBundleProperty("bundle.data-dir"));
    assertTrue(BundleProperty.isBundleProperty("data-dir"));
    assertTrue(BundleProperty.isBundleProperty("bundle.disable.hub"));
    assertTrue(BundleProperty.isBundleProperty("port-base.hub"));
    assertFalse(BundleProperty.isBundleProperty("bundle.unknown"));
  }

  @Test
  void findsOnlyFixedPropertiesByName() {
    assertSame(BundleProperty.LOGS_DIR, BundleProperty.getSimplePropertyByName("bundle.logs-dir"));
    // Per-service names such as port-base are recognized, but they have no fixed constant, so
    // lookup gives null.
    assertNull(BundleProperty.getSimplePropertyByName("bundle.port-base.hub"));
  }

  @Test
  void constructsServiceSpecificProperties() {
    assertEquals("bundle.disable.hub", BundleProperty.constructDisableServiceProperty("hub"));
    // Passing false leaves out the "bundle." prefix.
    assertEquals("disable.hub", BundleProperty.constructDisableServiceProperty("hub", false));
    assertEquals("bundle.port-base.hub", BundleProperty.constructPortBaseServiceProperty("hub"));
  }
}
