/*
 * Supplies the defaults for a standalone Jetty service: logs and temp directories under the
 * service home, port 8080 on the loopback address, the root context path, and a fixed service id
 * and display name.
 */
package com.jetbrains.service.jetty;

import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.SystemUtil;
import com.jetbrains.service.util.contract.service.ConfigurableServiceBase;
import com.jetbrains.service.util.contract.service.context.CommonContextProvider;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class SimpleConfigurableService extends ConfigurableServiceBase {
  @Override
  @NotNull
  protected Properties getDefaultProperties(@NotNull CommonContextProvider contextProvider) {
    // Starts from the parent's defaults and overwrites these seven keys.
    Properties properties = super.getDefaultProperties(contextProvider);

    // For a service home of /opt/svc this gives /opt/svc/logs, and the next line gives
    // /opt/svc/temp.
    properties.setProperty(ServiceProperties.LOGS_DIR_PROPERTY, getServiceHome(contextProvider).toPath().resolve("logs").toString());
    properties.setProperty(ServiceProperties.TEMP_DIR_PROPERTY, getServiceHome(contextProvider).toPath().resolve("temp").toString());
    properties.setProperty(ServiceProperties.PORT_PROPERTY, "8080");
    properties.setProperty(ServiceProperties.LISTEN_PROPERTY, SystemUtil.LOOP_BACK_ADDRESS);
    properties.setProperty(ServiceProperties.CONTEXT_PROPERTY, "/");
    properties.setProperty(ServiceProperties.SERVICE_ID_PROPERTY, "FAKE_SERVICE_ID");
    properties.setProperty(ServiceProperties.PRESENTATION_SERVICE_NAME_PROPERTY, "FAKE_SERVICE_PRESENTATION_NAME");

    return properties;
  }
}
