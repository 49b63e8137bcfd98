/*
 * Tests SystemUtil's host and path helpers: synonyms of a URL for the local host, the choice of a
 * non-loopback address, and relativizing a path against a base. It also covers the folder checks,
 * which return a message when something is wrong and null when the folder passes.
 */
package com.jetbrains.service.util;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class SystemUtilTest {
  @Test
  void localUrlHasLoopbackSynonym() {
    Collection<String> urls = SystemUtil.getWithLocalHostSynonyms("http://localhost:8080/ctx", 8080);

    assertTrue(urls.contains("http://localhost:8080/ctx"), urls.toString());
    assertTrue(urls.contains("http://127.0.0.1:8080/ctx"), urls.toString());
  }

  @Test
  void httpsUrlWithDottedHostHasShortHostSynonym() {
    Collection<String> urls = SystemUtil.getWithLocalHostSynonyms("https://build.example.test:8443/ctx", 8080);

    assertTrue(urls.contains("https://build.example.test:8443/ctx"), urls.toString());
    // The short synonym keeps only the part of the host before the first dot, with scheme, port
    // and path unchanged.
    assertTrue(urls.contains("https://build:8443/ctx"), urls.toString());
  }

  @Test
  void nonLoopbackAddressIsOneOfTheInterfaceAddresses() throws Exception {
    String address = SystemUtil.getNonLoopbackLocalHostIPAddress();
    List<String> interfaceAddresses = SystemUtil.resolveKnownNetInterfaces().values().stream()
        .flatMap(List::stream).map(InetAddress::getHostAddress).collect(Collectors.toList());

    // Machines whose interfaces have only loopback addresses skip the check rather than fail it.
    assumeTrue(address != null, "this machine has no non-loopback address");
    assertTrue(interfaceAddresses.contains(address), address + " is not in " + interfaceAddresses);
  }

  @Test
  void folderChecksReportWhatIsWrong(@TempDir Path dir) throws Exception {
    File missing = dir.resolve("missing").toFile();
    File plainFile = Files.createFile(dir.resolve("plain")).toFile();

    assertNull(SystemUtil.checkFolderIsReadable(dir.toFile()));
    assertNotNull(SystemUtil.checkFolderIsReadable(missing));
    // A regular file fails the folder check just as a missing path does.
    assertNotNull(SystemUtil.checkFolderIsReadable(plainFile));
    assertNull(SystemUtil.checkFolderIsWritable(dir.toFile()));
    assertNotNull(SystemUtil.checkFolderIsWritable(plainFile));

    Path empty = Files.createDirectory(dir.resolve("empty"));
    assertNull(SystemUtil.checkExistingEmptyFolder(empty));
    // dir is not empty: it holds the file "plain" and the folder "empty".
    assertNotNull(SystemUtil.checkExistingEmptyFolder(dir));
    assertNotNull(SystemUtil.checkExistingEmptyFolder(missing.toPath()));
    assertNotNull(SystemUtil.checkExistingEmptyFolder(plainFile.toPath()));
  }

  @Test
  void relativizesOnlyPathsInsideTheBase() {
    Path base = Paths.get("/opt/app");

    assertEquals(Paths.get("logs/a.log"), SystemUtil.relativizePath(base, Paths.get("/opt/app/logs/a.log")));
    // "/opt/application" starts with "/opt/app" as text but not as a path, so it comes back
    // unchanged.
    assertEquals(Paths.get("/opt/application/x"), SystemUtil.relativizePath(base, Paths.get("/opt/application/x")));
  }
}
