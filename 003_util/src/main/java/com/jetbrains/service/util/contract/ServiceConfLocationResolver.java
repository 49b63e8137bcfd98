/*
 * Finds a service's configuration directory from a one-line marker file kept in the service home.
 * The static resolve reads that file, resolves a relative path against the home, creates the
 * directory if needed and returns it. The instance overload takes the home path from service
 * properties and delegates to it. A missing marker file, a read error or a path that cannot become
 * a directory is reported as BundleContractViolationException.
 */
package com.jetbrains.service.util.contract;

import com.jetbrains.service.util.ServiceProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class ServiceConfLocationResolver {
  public static final String SERVICE_CONF_LOCATION_FILE_NAME = "service.conf.location";

  @NotNull
  public static File resolve(@NotNull File serviceHome) throws BundleContractViolationException {

    final File serviceConfLocationFile = new File(serviceHome, SERVICE_CONF_LOCATION_FILE_NAME);
    // The marker file is a required part of the service home, so there is no default location to
    // fall back to.
    if (!serviceConfLocationFile.exists())
      throw new BundleContractViolationException(String.format("Conf location file [%s] doesn't exist", serviceConfLocationFile));

    try {
      // The file content is taken as the path without surrounding whitespace, such as a trailing
      // newline.
      final String confLocation = new String(Files.readAllBytes(serviceConfLocationFile.toPath()), StandardCharsets.UTF_8).trim();

      Path confLocationPath = Paths.get(confLocation);
      // A relative path is taken against the service home, not the working directory: for home
      // /opt/svc and content "conf", the result is /opt/svc/conf.
      if (!confLocationPath.isAbsolute()) {
        confLocationPath = serviceHome.toPath().resolve(confLocationPath);
      }

      final File confDirectory = confLocationPath.toFile();
      // The result of mkdirs is ignored because it is also false for a directory that already
      // exists; the isDirectory check below decides instead, and it also rejects a path taken by a
      // regular file.
      confDirectory.mkdirs();
      if (!confDirectory.isDirectory())
        throw new BundleContractViolationException(String.format("Invalid directory [%s] is set to conf location in [%s]", confLocation,
                                                                 serviceConfLocationFile));
      return confDirectory;
    } catch (IOException e) {
      throw new BundleContractViolationException(String.format("Can not obtain config path stored in %s", serviceConfLocationFile), e);
    }
  }

  @NotNull
  public File resolve(@NotNull Properties properties) throws BundleContractViolationException {
    final String serviceHomeValue = properties.getProperty(ServiceProperties.SERVICE_HOME_PROPERTY);
    // Without the home property there is nowhere to look for the marker file, so this fails early
    // with a message naming the property.
    if (serviceHomeValue == null)
      throw new BundleContractViolationException(String.format("Service properties does not contain %s", ServiceProperties.SERVICE_HOME_PROPERTY));

    final File serviceHome = new File(serviceHomeValue);
    return resolve(serviceHome);
  }
}
