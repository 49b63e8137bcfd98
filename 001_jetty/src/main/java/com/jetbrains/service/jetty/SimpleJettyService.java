/*
 * Builds the Jetty server for one web application stored in the service home's "web" directory.
 * createServer makes a server with a single HTTP connector, then puts a root HandlerCollection on
 * it. In order, that collection holds whatever the secure-handler hook adds, a
 * ContextHandlerCollection holding the web app context, and, unless it is disabled, an access-log
 * handler. The web app context is set up from service properties: class-loading rules, a
 * descriptor or annotation scanning, the context path, init parameters and an optional gzip
 * handler. Connector limits and the thread pool size come from JVM system properties with fixed
 * defaults. After start, getContextHandlerCollection finds the context collection again so
 * subclasses can reach it.
 */
package com.jetbrains.service.jetty;

import com.jetbrains.launcher.exceptions.StartupException;
import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.UrlUtil;
import com.jetbrains.service.util.contract.JvmOptions;
import com.jetbrains.service.util.contract.service.ConfigurableServiceBase;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.Slf4jRequestLog;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic Jetty servlet container activator
 */
public class SimpleJettyService extends JettyServiceBase {

  /**
   * Applied when the server is built; the base shutdown replaces it with 0 or its own timeout
   * before stopping.
   */
  public static final int JETTY_STOP_TIMEOUT_MS = 5000;

  @Override
  @NotNull
  protected Server createServer(Properties allProperties) throws Exception {
    Server server = createEmptyServer(allProperties);

    // The returned object is really a ContextHandlerCollection, which getContextHandlerCollection
    // later looks for among the root's direct children.
    HandlerCollection contextHandler = getHandlerCollection(allProperties, server);
    HandlerCollection rootHandler = new HandlerCollection();
    // Runs before the context collection is added, so anything the hook adds sits ahead of it in
    // the root collection.
    addSecureHandler(rootHandler, allProperties);

    rootHandler.addHandler(contextHandler);

    // A missing property parses as false, so the access log is on unless the property is exactly
    // "true", ignoring case.
    if(!Boolean.parseBoolean(allProperties.getProperty(ServiceProperties.DISABLE_ACCESS_LOG))) {
      String servletContainerServiceId = allProperties.getProperty(ServiceProperties.SERVICE_ID_PROPERTY);
      rootHandler.addHandler(createRequestLogHandler(servletContainerServiceId));
    }
    server.setHandler(rootHandler);
    return server;
  }

  @NotNull
  protected Server createEmptyServer(@NotNull Properties allProperties) {
    // A port that is not a number throws NumberFormatException, which start wraps in a
    // StartupException.
    int listenPort = Integer.parseInt(PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(allProperties, ServiceProperties.PORT_PROPERTY));
    String listenAddress = PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(allProperties, ServiceProperties.LISTEN_PROPERTY);

    return createJettyServer(listenPort, listenAddress, allProperties);
  }

  /**
   * Public entry point that ignores the properties and uses only the port and address; a subclass
   * can override it to use them.
   */
  public Server createJettyServer(int listenPort, @NotNull String listenAddress, @NotNull Properties allProperties) {
    return createJettyServer(listenPort, listenAddress);
  }

  private Server createJettyServer(int listenPort, @NotNull String listenAddress) {
    Integer threadPoolSize = Integer.getInteger(JvmOptions.JettyService.THREAD_POOL_MAX_SIZE);
    // Integer.getInteger gives null when the JVM option is absent or not an integer, and Jetty
    // then creates its own default thread pool.
    QueuedThreadPool threadPool = threadPoolSize != null ? new QueuedThreadPool(threadPoolSize) : null;
    Server server = new Server(threadPool);
    server.setStopTimeout(JETTY_STOP_TIMEOUT_MS);

    ServerConnector connector = buildHttpServerConnector(listenPort, listenAddress, server);
    server.setConnectors(new Connector[] { connector });

    return server;
  }

  protected ServerConnector buildHttpServerConnector(int listenPort, @NotNull String listenAddress, Server server) {
    return buildHttpServerConnector(listenPort, listenAddress, server, null);
  }

  @NotNull
  protected ServerConnector buildHttpServerConnector(int listenPort, @NotNull String listenAddress, Server server, Integer securePort) {
    HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory();
    HttpConfiguration httpConfiguration = httpConnectionFactory.getHttpConfiguration();
    // Makes the request's scheme, host and client address follow the Forwarded / X-Forwarded-*
    // headers that proxies add.
    httpConfiguration.addCustomizer(new ForwardedRequestCustomizer());
    // Both calls drop headers that would reveal the server software.
    httpConfiguration.setSendXPoweredBy(false);
    httpConfiguration.setSendServerVersion(false);
    httpConfiguration.setRequestHeaderSize(getRequestHeaderBufferSize());
    httpConfiguration.setResponseHeaderSize(getResponseHeaderBufferSize());
    // Without a secure port, Jetty's default is left in place.
    if (securePort != null) httpConfiguration.setSecurePort(securePort);
    ServerConnector connector = new ServerConnector(server, httpConnectionFactory);
    connector.setHost(listenAddress);
    connector.setPort(listenPort);
    connector.setIdleTimeout(getIdleTimeout());
    return connector;
  }

  @NotNull
  public static Integer getRequestHeaderBufferSize() {
    // JVM option in bytes, default 8192.
    return Integer.getInteger(JvmOptions.JettyService.HTTP_REQUEST_HEADER_BUFFER_SIZE, 8192);
  }

  @NotNull
  protected static Integer getIdleTimeout() {
    // JVM option in milliseconds, default 1800_000, which is 30 minutes.
    return Integer.getInteger(JvmOptions.JettyService.HTTP_CONNECTION_IDLE_TIMEOUT_IN_MILLIS, 1800_000);
  }

  @NotNull
  public static Integer getResponseHeaderBufferSize() {
    // JVM option in bytes, default 16384.
    return Integer.getInteger(JvmOptions.JettyService.HTTP_RESPONSE_HEADER_BUFFER_SIZE, 16384);
  }

  @NotNull
  protected HandlerCollection getHandlerCollection(@NotNull Properties allProperties, @NotNull Server server) throws Exception {
    HandlerCollection handlerCollection = new ContextHandlerCollection();

    WebAppContext serviceWebContext = getServiceContext(allProperties, server);
    handlerCollection.addHandler(serviceWebContext);

    return handlerCollection;
  }

  @NotNull
  protected WebAppContext getServiceContext(@NotNull Properties allProperties, @NotNull Server server) throws IOException, StartupException {
    String serviceId = PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(allProperties, ServiceProperties.SERVICE_ID_PROPERTY);
    File webApp = getWebApp();
    // A missing "web" directory, or a file with that name, aborts the start.
    if (!webApp.isDirectory()) {
      throw new StartupException("Failed to find web application home directory: " + webApp);
    }

    WebAppContext serviceWebContext = new WebAppContext();

    // Unless the service is marked internal, these logging packages become server classes: Jetty
    // hides them from the web app, which then has to use its own copies.
    if (!Boolean.parseBoolean(PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.INTERNAL_SERVICE_PROPERTY))) {
      serviceWebContext.getServerClasspathPattern().add("org.slf4j.");
      serviceWebContext.getServerClasspathPattern().add("org.apache.log4j.");
      serviceWebContext.getServerClasspathPattern().add("org.apache.logging.log4j.");
      serviceWebContext.getServerClasspathPattern().add("org.apache.logging.slf4j.");
      serviceWebContext.getServerClasspathPattern().add("org.apache.commons.logging.");
    }


    File webXmlFile = new File(webApp, "WEB-INF/web.xml");
    // A web.xml is used when it exists; without one, the service must declare itself annotation
    // based or the start fails.
    if (webXmlFile.exists()) {
      serviceWebContext.setDescriptor(webXmlFile.getCanonicalPath());
      getLogger().debug(String.format("Web application will be started from: %s (web.xml: %s) ", webApp, webXmlFile));
    } else {
      // Support annotation based web apps
      if (!Boolean.parseBoolean(PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.IS_ANNOTATION_BASED_PROPERTY))) {
        throw new StartupException(String.format("Failed find web application web.xml file: %s. Property [%s] should be set to %s if this service is annotation based",
            webXmlFile, ServiceProperties.IS_ANNOTATION_BASED_PROPERTY, true));
      }
      // Takes the server's default configuration list and adds annotation scanning only once, so a
      // list that already has it is left as is.
      Configuration.ClassList classList = Configuration.ClassList.serverDefault(server);
      if (!classList.contains(AnnotationConfiguration.class.getName())) {
        classList.add(AnnotationConfiguration.class.getName());
      }
      serviceWebContext.setConfigurationClasses(classList);
    }

    boolean isParentFirstClassLoading = Boolean.parseBoolean(PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.IS_PARENT_FIRST_CLASS_LOADING));
    // Off by default; when on, the web app's class loader asks the parent first instead of loading
    // its own classes first.
    if (isParentFirstClassLoading) {
      serviceWebContext.setParentLoaderPriority(true);
    }

    serviceWebContext.setDisplayName(getServicePresentableName(allProperties));
    serviceWebContext.setLogUrlOnStart(true);
    // Makes a failing web app start throw, so server.start fails and start() reports a
    // StartupException.
    serviceWebContext.setThrowUnavailableOnStartupException(true);

    serviceWebContext.setResourceBase(webApp.getCanonicalPath());
    // Mandatory; with the defaults from SimpleConfigurableService it is "/".
    String serviceContext = PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.CONTEXT_PROPERTY);

    serviceWebContext.setContextPath(serviceContext);
    // Always true here; a subclass can override the check to keep the properties out of the init
    // parameters.
    if (shouldSetPropertiesToInitParameters(allProperties, serviceWebContext)) {
      setInitParameters(allProperties, serviceWebContext);
    }
    // Gzip for the context is enabled only when this per-service property is "true"; otherwise no
    // gzip handler is set.
    if (Boolean.parseBoolean(PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.GZIP_ENABLE))) {
      serviceWebContext.setGzipHandler(buildGzipHandler(allProperties, serviceId));
    }
    return serviceWebContext;
  }

  @NotNull
  protected GzipHandler buildGzipHandler(Properties allProperties, String serviceId) {
    GzipHandler gzipHandler = new GzipHandler();

    // Each list is null when its property is absent, and the matching setter is then skipped, so
    // Jetty's default stays.
    String[] includedMimeTypes = getParameters(allProperties, serviceId, ServiceProperties.GZIP_INCLUDED_MIME_TYPES);
    String[] excludedMimeTypes = getParameters(allProperties, serviceId, ServiceProperties.GZIP_EXCLUDED_MIME_TYPES);
    String[] includedMethods = getParameters(allProperties, serviceId, ServiceProperties.GZIP_INCLUDED_METHODS);
    String[] excludedMethods = getParameters(allProperties, serviceId, ServiceProperties.GZIP_EXCLUDED_METHODS);
    String[] includedPaths = getParameters(allProperties, serviceId, ServiceProperties.GZIP_INCLUDED_PATHS);
    String[] excludedPaths = getParameters(allProperties, serviceId, ServiceProperties.GZIP_EXCLUDED_PATHS);
    String[] includedAgentPatterns = getParameters(allProperties, serviceId, ServiceProperties.GZIP_INCLUDED_AGENT_PATTERNS);
    String[] excludedAgentPatterns = getParameters(allProperties, serviceId, ServiceProperties.GZIP_EXCLUDED_AGENT_PATTERNS);

    if (includedMimeTypes != null) {
      gzipHandler.setIncludedMimeTypes(includedMimeTypes);
    }
    if (excludedMimeTypes != null) {
      gzipHandler.setExcludedMimeTypes(excludedMimeTypes);
    }
    if (includedMethods != null) {
      gzipHandler.setIncludedMethods(includedMethods);
    }
    if (excludedMethods != null) {
      gzipHandler.setExcludedMethods(excludedMethods);
    }
    if (includedPaths != null) {
      gzipHandler.setIncludedPaths(includedPaths);
    }
    if (excludedPaths != null) {
      gzipHandler.setExcludedPaths(excludedPaths);
    }
    if (includedAgentPatterns != null) {
      gzipHandler.setIncludedAgentPatterns(includedAgentPatterns);
    }
    if (excludedAgentPatterns != null) {
      gzipHandler.setExcludedAgentPatterns(excludedAgentPatterns);
    }

    // Numeric values are parsed with Integer.parseInt, so a value that is not a number fails the
    // start.
    String minGzipSizeString = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.GZIP_MIN_SIZE);
    if (minGzipSizeString != null) {
      gzipHandler.setMinGzipSize(Integer.parseInt(minGzipSizeString));
    }

    String compressLevelString = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.GZIP_COMPRESSION_LEVEL);
    if (compressLevelString != null) {
      gzipHandler.setCompressionLevel(Integer.parseInt(compressLevelString));
    }

    String syncFlushString = PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, ServiceProperties.GZIP_SYNC_FLUSH);
    if (syncFlushString != null) {
      gzipHandler.setSyncFlush(Boolean.parseBoolean(syncFlushString));
    }

    return gzipHandler;
  }

  @Nullable
  private String[] getParameters(Properties allProperties, String serviceId, String propertyName) {
    // Splits only on commas, joins adjacent commas and does not trim: "text/html,,text/css" gives
    // two entries, while "a, b" keeps " b" with its leading space. A null property gives null.
    return StringUtils.split(PropertiesBasedConfigurationHelper.getHelper().getServiceProperty(allProperties, serviceId, propertyName), ",");
  }

  protected boolean shouldSetPropertiesToInitParameters(@NotNull Properties allProperties, @NotNull WebAppContext serviceWebContext) {
    return true;
  }


  @NotNull
  protected final RequestLogHandler createRequestLogHandler(@NotNull String servletContainerServiceId) {
    Slf4jRequestLog requestLog = new Slf4jRequestLog();
    // Each service logs requests under its own logger, named "<default name>.<service id>".
    requestLog.setLoggerName(requestLog.getLoggerName() + "." + servletContainerServiceId);
    requestLog.setLogLatency(true);
    // Writes the extended NCSA format with request latency and GMT timestamps.
    requestLog.setExtended(true);
    requestLog.setLogTimeZone("GMT");

    RequestLogHandler requestLogHandler = new RequestLogHandler();
    requestLogHandler.setRequestLog(requestLog);
    return requestLogHandler;
  }

  @NotNull
  protected final ContextHandlerCollection getContextHandlerCollection() {
    Server server = getServer();
    // Null before start and after shutdown.
    if (server == null) {
      throw new IllegalStateException("Server is not initialized to the moment");
    }

    Handler serverHandler = server.getHandler();
    ContextHandlerCollection contextHandlerCollection = null;
    // Searches only the server's own handler and its direct children; collections nested deeper
    // are not found.
    if (serverHandler instanceof ContextHandlerCollection) {
      contextHandlerCollection = (ContextHandlerCollection)serverHandler;
    } else if (serverHandler instanceof HandlerCollection) {
      for(Handler handler : ((HandlerCollection) serverHandler).getHandlers()) {
        if (handler instanceof ContextHandlerCollection) {
          // More than one candidate is an error rather than a choice.
          if (contextHandlerCollection != null) {
            throw new IllegalStateException(String.format("Several %s were found among Server %s handlers", ContextHandlerCollection.class.getSimpleName(), server));
          }
          contextHandlerCollection = (ContextHandlerCollection)handler;
        }
      }
    }
    if (contextHandlerCollection != null) {
      return contextHandlerCollection;
    }
    throw new IllegalStateException(String.format("There is no %s was found among Server %s handlers", ContextHandlerCollection.class.getSimpleName(), server));
  }

  @NotNull
  protected File getWebApp() {
    // Resolved from the context provider, so this works only between start and shutdown.
    return new File(getServiceHome(), "web");
  }


  @Override
  @NotNull
  protected String getLogFileName(@NotNull Properties properties) {
    // With the default service id this gives "FAKE_SERVICE_ID.log" in the logs directory.
    return getMandatoryProperty(ServiceProperties.SERVICE_ID_PROPERTY, properties) + ".log";
  }


  @NotNull
  @Override
  protected ConfigurableServiceBase createConfigurableService() {
    // Replaces the base helper so the defaults above are applied; it runs during base
    // construction.
    return new SimpleConfigurableService();
  }

  @Override
  protected void onStarted(@NotNull Properties properties) {
    super.onStarted(properties);
    logListenAddressStringOnStartup(properties);
  }

  protected void logListenAddressStringOnStartup(@NotNull Properties properties) {
    // Joins "address:port" with the context path through UrlUtil and trims slashes from the
    // result; all three properties are mandatory.
    String listenOnString = UrlUtil.trimSlashes(UrlUtil.combineUrls(PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(properties, ServiceProperties.LISTEN_PROPERTY) +
        ":" + PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(properties, ServiceProperties.PORT_PROPERTY), PropertiesBasedConfigurationHelper.getHelper().getMandatoryServiceProperty(properties, ServiceProperties.CONTEXT_PROPERTY)));
    getLogger().info(String.format("%s is listening on {%s}", getServicePresentableName(properties), listenOnString));
  }

  /**
   * Empty hook; a subclass may add handlers that come before the web app contexts.
   */
  protected void addSecureHandler(@NotNull HandlerCollection handlerCollection, @NotNull Properties allProperties) {
  }
}
