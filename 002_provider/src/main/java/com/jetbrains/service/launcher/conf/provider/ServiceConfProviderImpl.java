/*
 * Supplies the launcher's app config folder by resolving a service configuration location from the
 * app home directory, giving null when resolution fails.
 */
package com.jetbrains.service.launcher.conf.provider;

import com.jetbrains.launcher.AppFixedFiles;
import com.jetbrains.launcher.configs.AppConfigProviderAdapter;
import com.jetbrains.service.util.contract.BundleContractViolationException;
import com.jetbrains.service.util.contract.ServiceConfLocationResolver;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ServiceConfProviderImpl extends AppConfigProviderAdapter {

  @Override
  public String getAppConfigFolderPath(@NotNull AppFixedFiles appFixedFiles) {
    File serviceHome = appFixedFiles.getAppHome();
    try {
      File configLocation = ServiceConfLocationResolver.resolve(serviceHome);
      return configLocation.getPath();
    } catch (BundleContractViolationException | RuntimeException e) {
      // -ignore-
    }

    // Reached only when resolution throws a contract violation or any runtime exception, so
    // callers must handle a null path.
    return null;
  }
}
