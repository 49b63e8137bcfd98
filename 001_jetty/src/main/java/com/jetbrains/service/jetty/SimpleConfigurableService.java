package com.jetbrains.service.jetty;

import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.contract.service.ConfigurableServiceBase;
import com.jetbrains.service.util.contract.service.context.CommonContextProvider;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies defaults so a service can run with only a service home: logs and temp under that home,
 * bound to loopback on port 8080 at the root context.
 */
public class SimpleConfigurableService extends ConfigurableServiceBase {
  @Override
  @NotNull
  protected Properties getDefaultProperties(@NotNull CommonContextProvider contextProvider) {
    Properties properties = super.getDefaultProperties(contextProvider);

    // Paths are resolved against the service home, e.g. home /opt/svc gives /opt/svc/logs.
    properties.setProperty(ServiceProperties.LOGS_DIR_PROPERTY, getServiceHome(contextProvider).toPath().resolve("logs").toString());
    properties.setProperty(ServiceProperties.TEMP_DIR_PROPERTY, getServiceHome(contextProvider).toPath().resolve("temp").toString());
    properties.setProperty("port", "8080");
    properties.setProperty("listen", "127.0.0.1");
    properties.setProperty("context", "/");
    // Placeholder identity values; real services are expected to override them through
    // configuration.
    properties.setProperty("id", "FAKE_SERVICE_ID");
    properties.setProperty("presentation-service-name", "FAKE_SERVICE_PRESENTATION_NAME");

    return properties;
  }
}
