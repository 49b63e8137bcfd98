/*
 * Builds a service's properties file by layering built-in defaults, the previously saved file and
 * new values from the context, then saves the result. configure(ConfiguringContextProvider)
 * ensures console logging, merges the three layers with later layers winning, and first strips
 * one-time keys from the saved layer so stale values cannot survive. The protected
 * configure(Properties, ...) then sets the JVM temp dir, writes the merged set to getConfigPath,
 * may write a pointer file, and deletes a legacy copy in the service home. Subclasses can override
 * the config path, cookie name, defaults and one-time key list to change these steps.
 */
package com.jetbrains.service.util.contract.service;

import com.jetbrains.service.util.BundleProperty;
import com.jetbrains.service.util.ConfiguratorUtils;
import com.jetbrains.service.util.PropertiesUtil;
import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.SystemUtil;
import com.jetbrains.service.util.contract.service.context.CommonContextProvider;
import com.jetbrains.service.util.contract.service.context.ConfiguringContextProvider;
import com.jetbrains.service.util.logging.log4j.LoggingUtil;
import com.jetbrains.service.util.properties.impl.PropertiesBasedConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.String.format;

public class ConfigurableServiceBase implements ConfigurableService {
    public final static String CONVENIENT_SERVICE_CONFIG_PROPERTIES = "service-config.properties";
    /**
     * Key written into the pointer file; its value is the absolute path of the real config file.
     */
    public static final String CONVENIENT_BUNDLE_IN_PROCESS_SERVICE_CONFIG_PATH_PROPERTY = "bundle-in-process-service-config-path";

    public static final String SERVICE_CONFIG_PROPERTIES = "service-config.properties";


    @Override
    public void configure(@NotNull ConfiguringContextProvider contextProvider) {
        // Sets up console logging only when log4j has no real configuration yet, so later
        // getLogger() calls have somewhere to write; a configuration already in place is left
        // untouched.
        if (!LoggingUtil.isConfigured()) {
            LoggingUtil.setupConsoleLogging(contextProvider.isDebugEnabled());
        }

        Properties commandLineProperties = getCommandLineProperties(contextProvider);

        Properties properties = new Properties();
        // Merge order decides precedence: defaults first, then saved values, then command-line
        // values, since each putAll overwrites existing keys.
        properties.putAll(getDefaultProperties(contextProvider));

        // Get properties from file
        Properties existingProperties = getAllProperties(contextProvider);
        // Must run before the saved layer is merged. Example: the file holds hub-url=A and the
        // command line sets the installation UUID but no hub-url; hub-url is removed and the
        // result has no hub-url at all. If the command line also gives hub-url=B, B is put back in
        // the last merge.
        removeOneTimeProperties(existingProperties, commandLineProperties);
        properties.putAll(existingProperties);

        // Merge new settings into old ones
        properties.putAll(commandLineProperties);

        // The merged set, including the defaults, is what gets saved, so defaults end up written
        // into the file.
        configure(properties, contextProvider);
    }

    /**
     * Removes each one-time key both as given and, unless it starts with the bundle prefix,
     * prefixed for every service id. The service ids are collected before any key is removed.
     */
    private void removeOneTimeProperties(@NotNull Properties allProperties, @NotNull Properties cliProperties) {
        Collection<String> allServices = PropertiesBasedConfigurationHelper.getHelper().getServices(allProperties);

        for (String property : getOneTimeProperties(cliProperties)) {
            allProperties.remove(property);
            if (property.startsWith(BundleProperty.BUNDLE_PREFIX)) {
                continue;
            }
            for (String serviceId : allServices) {
                allProperties.remove(PropertiesBasedConfigurationHelper.getHelper().getPrefixedPropertyName(serviceId, property));
            }
        }
    }

    /**
     * One time property is property, that is removed from the existing
     * properties (both plain and service-prefixed) before the new
     * properties are merged in.
     *
     * @return list of one time properties of service.
     */
    protected List<String> getOneTimeProperties(@NotNull Properties cliProperties) {
        // Overriding this method changes which saved keys removeOneTimeProperties drops.
        List<String> oneTimeProperties = new ArrayList<>();
        // Always removed from the saved layer, so it only remains when the command line sets it
        // again.
        oneTimeProperties.add(ServiceProperties.BUNDLED_IN_TOKEN);

        // The license, hub URL, locale and root password keys are reset only when the command line
        // carries an installation UUID.
        if (cliProperties.containsKey(BundleProperty.INSTALLATION_UUID.getPrefixedName())) {
            oneTimeProperties.addAll(Arrays.asList("license-key", "license-user-name",
                    "hub-url", BundleProperty.HUB_URL.getPrefixedName(),
                    BundleProperty.LOCALE.getPrefixedName(), BundleProperty.ROOT_PASSWORD.getPrefixedName()));
        }
        return oneTimeProperties;
    }

    @NotNull
    private Properties getCommandLineProperties(ConfiguringContextProvider serviceConfigurationProvider) {
        return PropertiesUtil.convertToProperties(serviceConfigurationProvider.getNewProperties());
    }

    /**
     * Order matters: the temp dir is set before the file is written, and the pointer file step
     * reads the same merged properties.
     */
    protected void configure(@NotNull Properties properties, @NotNull CommonContextProvider contextProvider) {
        setTempDir(properties);

        ConfiguratorUtils.savePropertiesFile(getConfigPath(contextProvider), properties);

        createConvenientConfigFileIfNeeded(properties, contextProvider);
    }

    protected Logger getLogger() {
        // Uses the runtime class, so log lines from a subclass carry the subclass name.
        return LoggerFactory.getLogger(getClass());
    }

    @NotNull
    protected final File getServiceHome(@NotNull CommonContextProvider contextProvider) {
        return contextProvider.getServiceHome();
    }

    @NotNull
    protected final File getConfFolder(@NotNull CommonContextProvider contextProvider) {
        return contextProvider.getAppConfFolder();
    }

    /**
     * Returns product presentable name.
     *
     * @param serviceProperties
     * @return non-null service Name from configs.
     */
    @NotNull
    public String getServicePresentableName(@NotNull Properties serviceProperties) {
        // Throws StatusException when the presentation name key is absent.
        return getMandatoryProperty(ServiceProperties.PRESENTATION_SERVICE_NAME_PROPERTY, serviceProperties);
    }

    @NotNull
    protected String getServiceCookieName() {
        return "JSESSIONID";
    }

    @NotNull
    protected File getConfigPath(@NotNull CommonContextProvider contextProvider) {
        // Defaults to the file in the app conf folder; when a subclass returns another path,
        // createConvenientConfigFileIfNeeded writes a pointer file there.
        return getConvenientConfigFile(contextProvider);
    }

    @NotNull
    protected final File getConvenientConfigFile(@NotNull CommonContextProvider contextProvider) {
        return new File(getConfFolder(contextProvider), CONVENIENT_SERVICE_CONFIG_PROPERTIES);
    }

    @NotNull
    public final String getMandatoryProperty(@NotNull String propertyName, @NotNull Properties properties) {
        String value = properties.getProperty(propertyName);
        // Only a missing key fails; an empty value is returned as it is.
        if (value == null) {
            throw new StatusException(format("Mandatory config property '%s' is not found in config file", propertyName));
        }

        return value;
    }

    @NotNull
    public Properties getAllProperties(@NotNull CommonContextProvider contextProvider) {
        Properties ps = new Properties();
        // Defaults are overlaid by the saved file, so saved values win for any key present in
        // both.
        ps.putAll(getDefaultProperties(contextProvider));

        File configPath = getConfigPath(contextProvider);
        if (configPath.exists()) {
            ps.putAll(ConfiguratorUtils.loadPropertiesFile(configPath));
        } else if (LoggingUtil.isConfigured()) {
            getLogger().debug(format("Properties file %s is not found", configPath));
        }
        return ps;
    }

    @NotNull
    protected Properties getDefaultProperties(@NotNull CommonContextProvider contextProvider) {
        Properties ps = new Properties();
        // Both Jetty session settings derive from getServiceCookieName: with the default, the
        // cookie is JSESSIONID and the path parameter is jsessionid.
        ps.setProperty("org.eclipse.jetty.servlet.SessionCookie", getServiceCookieName());
        ps.setProperty("org.eclipse.jetty.servlet.SessionIdPathParameterName", getServiceCookieName().toLowerCase());
        return ps;
    }

    public final void setTempDir(@NotNull Properties properties) {
        try {
            // Only an IOException from setting the temp dir is caught and logged as a warning;
            // whatever getMandatoryServiceProperty throws propagates.
            SystemUtil.setTempDir(Paths.get(PropertiesBasedConfigurationHelper.getHelper()
                    .getMandatoryServiceProperty(properties, ServiceProperties.TEMP_DIR_PROPERTY)));
        } catch (IOException e) {
            getLogger().warn(format("Cannot set temp dir for service %s", getServicePresentableName(properties)), e);
        }
    }

    private void createConvenientConfigFileIfNeeded(@NotNull Properties properties, @NotNull CommonContextProvider contextProvider) {
        // The pointer file is written only for properties carrying the bundled-in token and only
        // when the config path differs from conf/service-config.properties, so the default path is
        // never overwritten with a pointer.
        if (properties.containsKey(ServiceProperties.BUNDLED_IN_TOKEN)) {
            File configPath = getConfigPath(contextProvider);
            File convenientConfigPathForBundleInProcessService = getConvenientConfigFile(contextProvider);
            if (!configPath.equals(convenientConfigPathForBundleInProcessService)) {
                // point the convenient config file to the actual config location
                Properties inProcessProperties = new Properties();
                inProcessProperties.setProperty(CONVENIENT_BUNDLE_IN_PROCESS_SERVICE_CONFIG_PATH_PROPERTY,
                        configPath.getAbsolutePath());
                ConfiguratorUtils.savePropertiesFile(convenientConfigPathForBundleInProcessService, inProcessProperties);
            }
        }

        // Runs whether or not a pointer file was written.
        removeLegacyConvenientConfigFile(contextProvider);
    }

    private void removeLegacyConvenientConfigFile(@NotNull CommonContextProvider contextProvider) {
        File legacyConvenientConfigFile = new File(getServiceHome(contextProvider), CONVENIENT_SERVICE_CONFIG_PROPERTIES);

        try {
            // Any failure is logged at debug level only and does not stop configuration.
            Files.deleteIfExists(legacyConvenientConfigFile.toPath());
        } catch (Exception e) {
            getLogger().debug(format("Can not remove legacy config file: [%s]", legacyConvenientConfigFile.getPath()), e);
        }
    }
}
