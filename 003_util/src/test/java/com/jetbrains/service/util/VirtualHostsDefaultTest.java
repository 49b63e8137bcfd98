/*
 * Tests VirtualHostsDefault. Names map to constants, and the host sets grow from NONE, which is
 * empty, to LOCAL, with loopback names plus the given listen host, to ALL_KNOWN, which contains
 * all of LOCAL.
 */
package com.jetbrains.service.util;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VirtualHostsDefaultTest {
  @Test
  void namesMapToDefaults() {
    assertSame(VirtualHostsDefault.NONE, VirtualHostsDefault.fromName("none"));
    assertSame(VirtualHostsDefault.LOCAL, VirtualHostsDefault.fromName("local"));
    assertSame(VirtualHostsDefault.ALL_KNOWN, VirtualHostsDefault.fromName("all-known"));
    // Names are matched case-sensitively, so "Local" finds nothing.
    assertNull(VirtualHostsDefault.fromName("Local"));
  }

  @Test
  void localHostsAreIncludedInAllKnown() {
    Set<String> local = VirtualHostsDefault.LOCAL.getVirtualHosts("listen-host");

    assertTrue(VirtualHostsDefault.NONE.getVirtualHosts("listen-host").isEmpty());
    assertTrue(local.contains("127.0.0.1"));
    assertTrue(local.contains("localhost"));
    assertTrue(local.contains("listen-host"));
    assertTrue(VirtualHostsDefault.ALL_KNOWN.getVirtualHosts("listen-host").containsAll(local));
  }
}
