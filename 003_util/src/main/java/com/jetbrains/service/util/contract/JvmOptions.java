package com.jetbrains.service.util.contract;

import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

/**
 * This interface contains all supported JVM properties which are used by a bundle service.
 */
public interface JvmOptions {

  /**
   * Internal properties that affect bundle and bundle services behavior.
   * <i>These properties can be changed in future which will break compatibility.</i>
   */
  interface Internal {
    /**
     * Defines a maximum length for service status message.
     */
    String SERVICE_STATUS_MESSAGE_MAX_LENGTH = "jetbrains.ring.max.service.status.message.length";

    /**
     * Properties with this prefix define global CORS headers.
     */
    String ADDITIONAL_CORS = "additionalCors";

    /**
     * If true, then information about the environment (which includes values of all environment variables and physical
     * memory size) will not be logged on service startup.
     */
    String ENVIRONMENT_INFO_LOGGING_DISABLED = "bundle.env.log_info.disabled";
  }

  /**
   * Special properties which is used by jar launcher (load-and-launch.jar) only.
   * These properties are not intended to be used directly.
   * <i>These properties can be changed in future, which will break compatibility.</i>
   */
  interface Jar {
    /**
     * This property stores possible path that product.jar should point to.
     * Unpacked jar package uses it as a default jar path if product.jar is missed.
     */
    String PRODUCT_HOME = "product.home";

    /**
     * This property stores a version of a bundle from which a new jar bin/product.jar was first introduced.
     * <br/>This property helps jar launcher to define a path of jar binary to launch the service,
     * when bin/product.jar is missed in jar distribution (e.g. jar was unpacked from archive),
     * but point to implicitly specified jar version.
     */
    String FIRST_VERSION_OF_NEW_JAR_JVM_OPTION = "bundle.new.jar.youtrack.version";

    /**
     * Defines name of zip file to search for a bundle service zip.
     */
    String BUNDLE_ZIP_FILE_NAME = "bundle.zip";

    /**
     * If enabled (not false), then all required binaries files (executables or jniDLLs defined in the product bundle)
     * will be re-extracted from bundle zip. Useful when you change binary files and don't want to upgrade the version of
     * the product (e.g. poor man continuous delivery of a patch in a test environment).
     */
    String RESTORE_BINARIES_OPTION = "jetbrains.jar.restore.binaries";

    /**
     * When absent or {@code false} -XX:... JVM options are ignored by jar launcher.
     * When set, it is safe to use any -XX:<...> option. If you need some -XX option to be ignored always, use vmoption.this.exclude.re.
     */
    String ALLOW_LAUNCHER_MEMORY_SETTINGS = "allow.launcher.memory.settings";

    /**
     * When defined, then jar launcher looks by default in default location for system java installation ($JAVA_HOME and PATH)
     */
    String USE_SYSTEM_JAVA = "jetbrains.jar.use.system.java";
  }

  /**
   * Jetty service specific properties,
   * that configure bundle service response or request handling logic.
   */
  interface JettyService {
    /**
     * Max number of worker threads to handle incoming requests.
     */
    String THREAD_POOL_MAX_SIZE = "jetbrains.server.thread.pool.size";

    /**
     * Maximum size for web socket binary message.
     */
    String WS_BINARY_MESSAGE_MAX_SIZE = "jetbrains.ws.message.binary.size";

    /**
     * Maximum size for the web socket text message.
     */
    String WS_TEXT_MESSAGE_MAX_SIZE = "jetbrains.ws.message.text.size";

    /**
     * Configures the size of a buffer for HTTP request header reading.
     */
    String HTTP_REQUEST_HEADER_BUFFER_SIZE = "jetbrains.http.request.header.buffer.size";

    /**
     * Configures the size of a buffer for HTTP response header reading.
     */
    String HTTP_RESPONSE_HEADER_BUFFER_SIZE = "jetbrains.http.response.header.buffer.size";

    /**
     * Connection idle timeout, in milliseconds.
     */
    String HTTP_CONNECTION_IDLE_TIMEOUT_IN_MILLIS = "jetbrains.http.connection.idle.timeout";
  }

  /**
   * Properties which are used by jvm bundle to perform necessary operations.
   * <i>These properties can be changed in future, which will break compatibility.</i>
   */
  interface Bundle {

    /**
     * Bundle services should push updates to WebSocket using compression to improve performance.
     */
    String WS_COMPRESSION_ENABLED = "bundle.websocket.compression.enabled";

    /**
     * When value is not defined in custom config or value is defined as {@code true}, configuration wizard is disabled during clean install.
     * Set value to {@code false} to allow configuration wizard to start on clean installation.
     */
    String CONFIGURATION_WIZARD_DISABLE_ON_CLEAN_INSTALL = "disable.configuration.wizard.on.clean.install";

    /**
     * When value is not defined in custom config or value is defined as {@code true}, configuration wizard is disabled on upgrade.
     * Set value to {@code false} to allow configuration wizard to start on upgrade.
     */
    String CONFIGURATION_WIZARD_DISABLE_ON_UPGRADE = "disable.configuration.wizard.on.upgrade";

    /**
     * Register token for configuration wizard in main service
     */
    String CONFIGURATION_WIZARD_TOKEN = PropertiesBasedConfigurationHelper.getHelper().getPrefixedPropertyName(ServiceProperties.CONFIGURATION_WIZARD_SERVICE_ID, "token");

    /**
     * Allows to redefine URL which will be created under application console.
     */
    String CUSTOM_USER_DNS_DOMAIN = "jetbrains.bundle.installation.user.dns.domain";

    /**
     * Defines minimum timeout in milliseconds, which is assigned for socket connection availability check,
     * performed while healthcheck request processing by the bundle.
     */
    String CHECK_SOCKET_CONNECTION_TIMEOUT = "bundle.check.socket.connection.timeout";

    /**
     * Defines port range start used to assign port numbers for special internal communication.
     * Bundle port auto-assigning logic will take this property value into an account
     * to ensure, that none assigned port number is less than the value set in this property.
     */
    String MINIMAL_INTERNAL_SERVICE_PORT = "bundle.minimal.internal.service.port";

    /**
     * Interface specifies constants for the bundle control part.
     * These are limiting properties, such as the time required for an external hub or connection-related property management.
     */
    interface Hub {

      /**
       * Defines maximum timeout for external hub startup on bundle service startup.
       * This part of jetbrains bundle forces hub user bundle to wait for external hub to be alive and accept connections.
       * External hub startup timeout set and higher over usual startup time helps to avoid false
       * bundle service startup failures due to slow startup of Hub with some unexpected failures.
       */
      String EXTERNAL_HUB_STARTUP_TIMEOUT_IN_SECONDS = "bundle.wait.external.hub.startup.in.seconds";

      /**
       * Defines maximum timeout for connection establishment between Server Control widget and Hub backend.
       * For internal purpose.
       */
      String HUB_CONNECTION_TIMEOUT_IN_MILLIS = "bundle.hub.connection.timeout";

      /**
       * Defines maximum timeout while reading data over connection established with Hub backend.
       * For internal purpose.
       */
      String HUB_READ_TIMEOUT_IN_MILLIS = "bundle.hub.read.timeout";
    }
  }
}
