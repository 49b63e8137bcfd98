/*
 * Tests three ServiceUtil helpers: a port check against a real bound socket, removal of one
 * occurrence of a command-line flag, and optional date parsing.
 */
package com.jetbrains.service.util;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ServiceUtilTest {
  @Test
  void portHeldBySocketIsNotAvailable() throws Exception {
    int port;
    // Port 0 lets the system pick a free port; a backlog of 1 is enough because nothing connects.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = socket.getLocalPort();
      assertFalse(ServiceUtil.isPortAvailable("127.0.0.1", port, false));
    }
    // Once the socket is closed, the same port must be reported free again.
    assertTrue(ServiceUtil.isPortAvailable("127.0.0.1", port, false));
  }

  @Test
  void filtersOneOccurrenceOfArgument() {
    List<String> args = new ArrayList<>(Arrays.asList("-debug", "run", "-debug"));

    assertTrue(ServiceUtil.getAndFilterArgument(args, "-debug"));
    // Only the first "-debug" is removed; the later one stays.
    assertEquals(Arrays.asList("run", "-debug"), args);
    assertFalse(ServiceUtil.getAndFilterArgument(args, "-quiet"));
  }

  @Test
  void parsesOptionalDate() throws Exception {
    // A null text gives null rather than an exception.
    assertNull(ServiceUtil.parseDate(null, "yyyy-MM-dd"));
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"), ServiceUtil.parseDate("2024-02-29", "yyyy-MM-dd"));
    assertThrows(ParseException.class, () -> ServiceUtil.parseDate("yesterday", "yyyy-MM-dd"));
  }
}
