/*
 * Runs a Jetty server as a service that the launcher can start, query and stop, while subclasses
 * decide how the server is built and what the log file is called. start() remembers the context
 * provider, loads all properties through the configurable-service helper, and refuses to run if
 * the bundled token is set. It then calls the beforeStart hook, configures logging, sets the temp
 * dir, builds the server with createServer, starts it, marks it running and calls onStarted.
 * shutdown() stops the same server instance and clears it. The context-provider helpers work only
 * between start and shutdown, because both of those set the shared provider field.
 */
package com.jetbrains.service.jetty;

import com.jetbrains.launcher.AppExitCode;
import com.jetbrains.launcher.ManagedService;
import com.jetbrains.launcher.Status;
import com.jetbrains.launcher.StatusDescriptor;
import com.jetbrains.launcher.exceptions.StartupException;
import com.jetbrains.service.jetty.context.StartupContextProvider;
import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.contract.service.ConfigurableService;
import com.jetbrains.service.util.contract.service.ConfigurableServiceBase;
import com.jetbrains.service.util.contract.service.context.CommonContextProvider;
import com.jetbrains.service.util.contract.service.context.ConfiguringContextProvider;
import com.jetbrains.service.util.logging.JavaUtilLoggingToSlf4jBridge;
import com.jetbrains.service.util.logging.log4j.LoggingUtil;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JettyServiceBase implements ConfigurableService, ManagedService<StartupContextProvider> {
  /**
   * Starts as STARTING, so getStatus reports starting even before start() runs; the atomic
   * reference lets status readers on other threads see the latest value.
   */
  private final AtomicReference<Status> myStatus = new AtomicReference<>(Status.STARTING);
  /**
   * Null before start and after shutdown; shutdown treats null as nothing to stop.
   */
  private volatile Server myServer;

  private static final long GRACEFUL_STOP_TIMEOUT_MS = 5000;
  private CommonContextProvider myContextProvider;
  /**
   * Built through an overridable factory while the base class is being constructed, so an override
   * runs before any subclass field initializers and must not depend on them.
   */
  @NotNull private ConfigurableServiceBase myConfigurableService = createConfigurableService();

  @Override
  public void start(@NotNull StartupContextProvider contextProvider) throws StartupException {
    // Must be assigned first: getAllProperties goes through getContextProvider, which throws while
    // this field is null.
    myContextProvider = contextProvider;
    // Sampled once, before any setup, so both logging phases make the same decision; if logging
    // was already configured, neither phase changes it.
    boolean isLoggingSystemConfigured = LoggingUtil.isConfigured();

    Properties properties = getAllProperties();

    try {
      // Any value at all, even an empty one, aborts the standalone start.
      String bundledInProperty = properties.getProperty(ServiceProperties.BUNDLED_IN_TOKEN);
      if (bundledInProperty != null) {
        throw new StartupException("This service is configured to be started together with Bundle process. " +
            "You might start entire product instead of starting this particular service separately.");
      }

      beforeStart(properties);

      configureLoggingForStarting(properties, isLoggingSystemConfigured, contextProvider);

      myConfigurableService.setTempDir(properties);

      myServer = createServer(properties);

      // Reset to STARTING in case the status changed since construction; it becomes RUNNING only
      // after Jetty confirms the start.
      myStatus.set(Status.STARTING);
      myServer.start();
      if (!myServer.isStarted()) {
        throw new StartupException("Something went wrong. Server not started.");
      }
      myStatus.set(Status.RUNNING);

      onStarted(properties);
    } catch (Throwable ex) {
      throw new StartupException(ex.getMessage(), ex);
    } finally {
      // Runs after success and after failure, so logging set up by this service always switches
      // from console output to file-only output.
      configureLoggingAfterStarted(properties, isLoggingSystemConfigured, contextProvider);
    }
  }

  protected void beforeStart(@NotNull Properties properties) {}

  protected void onStarted(@NotNull Properties properties) {}

  private void configureLoggingForStarting(Properties properties, boolean isLoggingSystemConfigured, @NotNull CommonContextProvider contextProvider) {
    // The java.util.logging bridge is installed on every start, whether or not logging was already
    // configured.
    JavaUtilLoggingToSlf4jBridge.install();
    if (!isLoggingSystemConfigured) {
      setupLogging(properties, contextProvider.isDebugEnabled(), true);
    }
  }

  protected void configureLoggingAfterStarted(Properties properties, boolean isLoggingSystemConfigured, @NotNull StartupContextProvider contextProvider) {
    if (!isLoggingSystemConfigured) {
      setupLogging(properties, contextProvider.isDebugEnabled(), false);
    }
  }

  @NotNull
  @Override
  public StatusDescriptor getStatus() {
    // Wraps the current state with no detail message.
    return new StatusDescriptor(myStatus.get(), null);
  }

  @Override
  public AppExitCode shutdown(boolean force, AppExitCode suggestedExitCode) {
    // A service that was never started, or was already shut down, skips the stop and only returns
    // the suggested exit code, so repeated calls do nothing more.
    if(myServer != null) {
      // Runs before the provider is cleared below, because reading the properties needs it.
      getLogger().info(String.format("Stopping %s", myConfigurableService.getServicePresentableName(myConfigurableService.getAllProperties(getContextProvider()))));
      myStatus.set(Status.SHUTTING_DOWN);

      // A forced stop gets 0 ms; otherwise in-flight work has up to 5000 ms to finish.
      myServer.setStopTimeout(force ? 0 : GRACEFUL_STOP_TIMEOUT_MS);
      try {
        myServer.stop();
      }
      catch (Throwable e) {
        getLogger().error("Could not stop Jetty", e);
      }
      myServer = null;
      // From here on, getContextProvider and the helpers that use it throw until start runs again.
      myContextProvider = null;
    }
    return suggestedExitCode;
  }

  @NotNull
  protected abstract Server createServer(Properties allProperties) throws Exception;

  @NotNull
  protected abstract String getLogFileName(Properties properties);

  private void setupLogging(Properties properties, boolean enableDebugMessages, boolean consoleLogging) {
    // Throws if the logs directory is missing; the file name comes from the subclass, e.g.
    // "<logsDir>/<name>".
    String logsDir = myConfigurableService.getMandatoryProperty(ServiceProperties.LOGS_DIR_PROPERTY, properties);
    File logPath = new File(logsDir, getLogFileName(properties));
    LoggingUtil.setupLogging(enableDebugMessages, logPath, consoleLogging);
  }

  protected final Server getServer() {
    return myServer;
  }

  protected final void setInitParameters(Properties properties, ContextHandler contextHandler) {
    // Every string property becomes an init parameter; the fixed parameters below are set after
    // this loop, so they overwrite any property with the same name.
    for(String propName : properties.stringPropertyNames()) {
      contextHandler.setInitParameter(propName, properties.getProperty(propName));
    }
    // Do not show directory listings.
    contextHandler.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");

    String gzipEnable = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(properties, ServiceProperties.GZIP_ENABLE);
    String preCompressedFormats = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(properties, ServiceProperties.PRE_COMPRESSED_FORMATS);
    // An explicit list of pre-compressed formats wins; otherwise a gzip-enable value of "true"
    // sets "true"; otherwise the parameter is left unset.
    if (preCompressedFormats != null) {
      contextHandler.setInitParameter("org.eclipse.jetty.servlet.Default.precompressed", preCompressedFormats);
    } else if (Boolean.parseBoolean(gzipEnable)) {
      contextHandler.setInitParameter("org.eclipse.jetty.servlet.Default.precompressed", "true");
    }
    // Reads the debug flag from the context provider, so this works only after start has stored
    // the provider.
    contextHandler.setInitParameter(ServiceProperties.IS_DEBUG_MODE_PROPERTY, Boolean.valueOf(isDebugEnabled()).toString());
  }

  @Override
  public void configure(@NotNull ConfiguringContextProvider contextProvider) {
    myConfigurableService.configure(contextProvider);
  }

  @NotNull
  protected ConfigurableServiceBase createConfigurableService() {
    return new ConfigurableServiceBase();
  }

  @NotNull
  protected Logger getLogger() {
    // Looked up on each call by runtime class, so subclasses log under their own class name.
    return LoggerFactory.getLogger(getClass());
  }

  @NotNull
  protected final CommonContextProvider getContextProvider() {
    // Null before the first start and again after shutdown.
    if (myContextProvider == null) {
      throw new RuntimeException("ContextProvider has not been initialized yet");
    }
    return myContextProvider;
  }

  @NotNull
  protected File getServiceHome() {
    return getContextProvider().getServiceHome();
  }

  protected boolean isDebugEnabled() {
    return getContextProvider().isDebugEnabled();
  }

  @NotNull
  protected String getServicePresentableName(@NotNull Properties serviceProperties) {
    return myConfigurableService.getMandatoryProperty(ServiceProperties.PRESENTATION_SERVICE_NAME_PROPERTY, serviceProperties);
  }

  @NotNull
  public Properties getAllProperties() {
    return myConfigurableService.getAllProperties(getContextProvider());
  }

  @NotNull
  public final String getMandatoryProperty(@NotNull String propertyName, @NotNull Properties properties) {
    return myConfigurableService.getMandatoryProperty(propertyName, properties);
  }

  @NotNull
  protected ConfigurableServiceBase getConfigurableService() {
    return myConfigurableService;
  }

}
