/*
 * Tests how ServiceConfProviderImpl finds a service's config folder from a pointer file in the
 * home folder. A relative pointer resolves under home and the folder is created; when there is no
 * pointer file, the result is null.
 */
package com.jetbrains.service.launcher.conf.provider;

import com.jetbrains.launcher.AppFixedFiles;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ServiceConfProviderImplTest {
  @Test
  void resolvesRelativePointerUnderHomeAndCreatesFolder(@TempDir Path home) throws Exception {
    // The trailing newline must not reach the path, since the expected value below has none.
    Files.writeString(home.resolve("service.conf.location"), "conf/service\n");

    String folder = new ServiceConfProviderImpl().getAppConfigFolderPath(new AppFixedFiles(home.toFile()));

    assertEquals(home.resolve("conf/service").toString(), folder);
    assertTrue(Files.isDirectory(home.resolve("conf/service")));
  }

  @Test
  void missingPointerFileGivesNull(@TempDir Path home) {
    assertNull(new ServiceConfProviderImpl().getAppConfigFolderPath(new AppFixedFiles(home.toFile())));
  }
}
