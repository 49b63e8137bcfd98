/*
 * Reads and writes per-service settings kept in one flat property set of generic type T, where
 * another service's settings sit under names built by constructServicePrefix
 * ("service.<id>.<name>") while the running service's own settings sit unprefixed. Every read and
 * write goes through the injected PropertySourceAdapter, so the helper keeps no state of its own
 * and works with any store the adapter understands. Enumeration methods scan all property names
 * and split them on dots. Most of them then drop services flagged disabled by isServiceEnabled.
 * URL, context and upgrade queries are built on getServiceProperty and its key routing.
 */
package com.jetbrains.service.util.properties;

import com.jetbrains.service.util.BundleProperty;
import com.jetbrains.service.util.SecureMode;
import com.jetbrains.service.util.ServiceProperties;
import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.UrlUtil;
import com.jetbrains.service.util.contract.UniqueConstraintViolationException;
import com.jetbrains.service.util.properties.adapters.PropertySourceAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic over the property container T; only the adapter knows how to read, write and list names
 * in a T.
 */
public class ServiceConfigurationHelper<T> {
  /**
   * Version sentinel that isServiceUpgrade treats, case-insensitively, the same as a missing
   * version.
   */
  public static final String UNKNOWN_SERVICE_VERSION = "unknown";

  /**
   * Sole collaborator; each private accessor at the end of the class delegates to it.
   */
  private final PropertySourceAdapter<T> myPropertySourceAdapter;

  public ServiceConfigurationHelper(@NotNull PropertySourceAdapter<T> propertySourceAdapter) {
    this.myPropertySourceAdapter = propertySourceAdapter;
  }

  @NotNull
  public final String constructServicePrefix(@NotNull String serviceId) {
    return "service." + serviceId + ".";
  }

  @NotNull
  public final String getPrefixedPropertyName(@NotNull String serviceId, @NotNull String propertyName) {
    return constructServicePrefix(serviceId) + propertyName;
  }

  @SuppressWarnings({"ConstantConditions"})
  @Nullable
  public final String parseServiceIdPrefix(@NotNull String propertyName) {
    // The limit of 3 keeps any further dots in the last segment, so "p.hub.a.b" splits to three
    // parts with "a.b" last and still yields the prefix "p.hub.".
    final String[] nameSplit = propertyName.split(Pattern.quote("."), 3);
    // Names with fewer than three segments, or whose first segment is not SERVICE_PREFIX, return
    // null.
    if (nameSplit.length == 3 && ServiceProperties.SERVICE_PREFIX.equals(nameSplit[0])) {
      return nameSplit[0] + "." + nameSplit[1] + ".";
    }

    return null;
  }

  @NotNull
  public final Collection<String> getServices(@NotNull T properties) {
    return getServices(properties, true);
  }

  @NotNull
  public final Collection<String> getServices(@NotNull T properties, boolean skipDisabled) {
    final Set<String> services = new HashSet<String>();
    for (final String name : stringPropertyNames(properties)) {
      // Uses the same limit-3 split as parseServiceIdPrefix, so a property name containing dots
      // still marks its service as present.
      final String[] nameSplit = name.split("\\.", 3);
      if (nameSplit.length == 3 && ServiceProperties.SERVICE_PREFIX.equals(nameSplit[0])) {
        services.add(nameSplit[1]);
      }
    }

    // Filtering runs after collection because the disable flags are themselves ordinary properties
    // in the same set.
    if (skipDisabled) {
      removeDisabledServices(properties, services);
    }
    return services;
  }

  @NotNull
  public final Collection<String> getBundledInProcessServices(@NotNull T properties, @NotNull String groupServiceId) {
    return getBundledInProcessServices(properties, groupServiceId, true);
  }

  @NotNull
  public final Collection<String> getBundledInProcessServices(@NotNull T properties, @NotNull String groupServiceId, boolean skipDisabled) {
    // Map from service id to the id of the container it is bundled in, read from each service's
    // BUNDLED_IN_TOKEN property.
    final Map<String, String> allBundlesServices = getAllBundledServices(properties, skipDisabled);
    final Set<String> services = new HashSet<String>();

    // Keeps only services whose container value matches groupServiceId exactly; services without a
    // bundled-in property are never in the map.
    for (String serviceId : allBundlesServices.keySet()) {
      if (groupServiceId.equals(allBundlesServices.get(serviceId))) {
        services.add(serviceId);
      }
    }

    if (skipDisabled) {
      removeDisabledServices(properties, services);
    }

    return services;
  }

  @NotNull
  public final Set<String> getAllBundleServiceContainers(@NotNull T properties) {
    return getAllBundleServiceContainers(properties, true);
  }

  @NotNull
  public final Set<String> getAllBundleServiceContainers(@NotNull T properties, boolean skipDisabled) {
    Map<String, String> allBundledServices = getAllBundledServices(properties, skipDisabled);
    // The set collapses duplicates, so three services bundled into one container give a single
    // entry.
    return new HashSet<String>(allBundledServices.values());
  }

  @NotNull
  public final Map<String, String> getAllBundledServices(@NotNull T properties) {
    return getAllBundledServices(properties, true);
  }

  @NotNull
  public final Map<String, String> getAllBundledServices(@NotNull T properties, boolean skipDisabled) {
    return getServicesPropertyValue(properties, ServiceProperties.BUNDLED_IN_TOKEN, skipDisabled);
  }

  @Nullable
  public final String getServiceProperty(@NotNull T allProperties, String serviceId, @NotNull String propertyName) {
    // The single-argument overload passes the value of SERVICE_ID_PROPERTY, so a store without
    // that property reaches this exception.
    if (serviceId == null) {
      throw new IllegalStateException("serviceId is mandatory parameter");
    }

    final String value;
    // Routing rule: the running service reads its own settings unprefixed; any other id reads
    // "service.<id>.<name>".
    String thisServiceId = get(ServiceProperties.SERVICE_ID_PROPERTY, allProperties);
    if (thisServiceId != null && thisServiceId.equals(serviceId)) {
      value = get(propertyName, allProperties);
    } else {
      value = get(getPrefixedPropertyName(serviceId, propertyName), allProperties);
    }
    return value;
  }

  @Nullable
  public final String getServiceProperty(@NotNull T allProperties, @NotNull String propertyName) {
    final String thisServiceId = get(ServiceProperties.SERVICE_ID_PROPERTY, allProperties);
    return getServiceProperty(allProperties, thisServiceId, propertyName);
  }

  @NotNull
  public final String getMandatoryServiceProperty(@NotNull T allProperties, String serviceName, @NotNull String propertyName) {
    // The adapter's checkNotNullProperty is what stands behind the non-null return here.
    String value = getServiceProperty(allProperties, serviceName, propertyName);
    checkNotNullProperty(value, propertyName);
    return value;
  }

  @NotNull
  public final String getMandatoryServiceProperty(@NotNull T allProperties, @NotNull String propertyName) {
    // Resolves the running service's id first, so the lookup uses unprefixed names.
    final String thisServiceId = get(ServiceProperties.SERVICE_ID_PROPERTY, allProperties);
    return getMandatoryServiceProperty(allProperties, thisServiceId, propertyName);
  }

  public final void setServiceProperty(@NotNull T allProperties, @NotNull String serviceId, @NotNull String propertyName, @NotNull String propertyValue) {
    String thisServiceId = get(ServiceProperties.SERVICE_ID_PROPERTY, allProperties);
    // Writes with the same routing as getServiceProperty, so a value set here reads back through
    // it under the same service id.
    if (thisServiceId != null && thisServiceId.equals(serviceId)) {
      set(propertyName, propertyValue, allProperties);
    } else {
      set(getPrefixedPropertyName(serviceId, propertyName), propertyValue, allProperties);
    }
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  public final String getServiceInternalBaseUrl(@NotNull T allProperties, @NotNull String serviceId) {
    // Asking for the URL of a disabled service fails with StatusException instead of returning an
    // address.
    if (!isServiceEnabled(allProperties, serviceId)) {
      throw new StatusException(String.format("Attempt to get internal URL of disabled service '%s'", serviceId));
    }

    // Secure mode is read from the running service's settings, not from the target service's.
    final String secureMode = getServiceProperty(allProperties, BundleProperty.SECURE_MODE.getPrefixedName());
    // A missing secure-mode value counts the same as SecureMode.DISABLE and falls through to the
    // host/port URL.
    if (secureMode != null && !secureMode.equals(SecureMode.DISABLE.getName())) {
      final String bundledIn = getServiceProperty(allProperties, serviceId, ServiceProperties.BUNDLED_IN_TOKEN);
      // With secure mode on, a service bundled in the bundle process returns its configured
      // BASEURL_PROPERTY as is, not a URL built from host and port.
      if (ServiceProperties.BUNDLED_PROCESS_SERVICE_ID.equals(bundledIn)) {
        return getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.BASEURL_PROPERTY);
      }
    }

    // A non-numeric port makes Integer.parseInt throw NumberFormatException.
    int listenPort = Integer.parseInt(getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.PORT_PROPERTY));
    String host = getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.HOST_PROPERTY);
    String context = getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.CONTEXT_PROPERTY);
    // For example host "localhost", port 8080 and context "hub" are passed as constructUrl("http",
    // "localhost", 8080, "hub").
    return UrlUtil.constructUrl("http", host, listenPort, context);
  }

  @NotNull
  public final String getBundleInternalBaseUrl(@NotNull T allProperties) {
    return getServiceInternalBaseUrl(allProperties, ServiceProperties.BUNDLED_PROCESS_SERVICE_ID);
  }

  @NotNull
  public final String getInternalHubUrl(@NotNull T allProperties) {
    String url;
    // An enabled hub service gives its internal URL; otherwise the hub is reached through the
    // mandatory external HUB_URL_PROPERTY.
    if (isServiceEnabled(allProperties, ServiceProperties.HUB_SERVICE_ID)) {
      url = getServiceInternalBaseUrl(allProperties, ServiceProperties.HUB_SERVICE_ID);
    } else {
      url = getMandatory(ServiceProperties.HUB_URL_PROPERTY, allProperties);
    }

    return url;
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  public final String getServiceSubContext(@NotNull T allProperties, String serviceId) {
    String baseUrlAsString = getMandatory(BundleProperty.BASE_URL.getPrefixedName(), allProperties);
    URL baseURL;
    try {
      baseURL = new URL(baseUrlAsString);
    } catch (MalformedURLException e) {
      throw new StatusException("Invalid base URL: " + baseUrlAsString, e);
    }

    // Both contexts lose their leading slash so the prefix test and the substring offset compare
    // like with like.
    String baseContext = UrlUtil.ensureStartsWithoutSlash(baseURL.getPath());

    String serviceContext = UrlUtil.ensureStartsWithoutSlash(getMandatoryServiceProperty(allProperties, serviceId, ServiceProperties.CONTEXT_PROPERTY));
    // The service context must lie under the base URL's path, otherwise no sub-context can be cut
    // from it.
    if (!UrlUtil.isContextStartedWith(serviceContext, baseContext)) {
      throw new StatusException("Service context " + serviceContext + " is not started with base URL context " + baseContext);
    }

    return "/" + UrlUtil.ensureStartsWithoutSlash(serviceContext.substring(baseContext.length(), serviceContext.length()));
  }

  @NotNull
  public final Map<String, String> getAllServicesContexts(@NotNull T properties) {
    return getAllServicesContexts(properties, true);
  }

  @SuppressWarnings({"ConstantConditions"})
  @NotNull
  public final Map<String, String> getAllServicesContexts(@NotNull T properties, boolean skipDisabled) {
    final Map<String, String> contexts = new HashMap<String, String>();
    for (final String name : stringPropertyNames(properties)) {
      // Unlike getServices this split has no limit, so only names with exactly three segments
      // count and "service.x.context.extra" is ignored.
      final String[] nameSplit = name.split("\\.");
      if (nameSplit.length == 3 && ServiceProperties.SERVICE_PREFIX.equals(nameSplit[0])
              && ServiceProperties.CONTEXT_PROPERTY.equals(nameSplit[2]) && (!skipDisabled || isServiceEnabled(properties, nameSplit[1]))) {
        contexts.put(nameSplit[1], get(name, properties));
      }
    }
    // The running service's unprefixed context is added last under its own id, overwriting any
    // prefixed entry for it and ignoring skipDisabled.
    if (containsKey(ServiceProperties.CONTEXT_PROPERTY, properties)) {
      contexts.put(get(ServiceProperties.SERVICE_ID_PROPERTY, properties), get(ServiceProperties.CONTEXT_PROPERTY, properties));
    }
    return contexts;
  }

  @NotNull
  public final Set<String> filterServicesByProperty(@NotNull T properties, @NotNull String propertyName, @Nullable String propertyValue) {
    // Always uses the filtering overload, so disabled services are never returned.
    final Collection<String> services = getServices(properties);
    final Set<String> filteredServices = new HashSet<String>();
    for (String serviceId :services) {
      final String servicePropertyValue = getServiceProperty(properties, serviceId, propertyName);
      // A null propertyValue matches any service that has the property at all; a service lacking
      // the property never matches.
      if (servicePropertyValue != null && (propertyValue == null || propertyValue.equals(servicePropertyValue))) {
        filteredServices.add(serviceId);
      }
    }
    return filteredServices;
  }

  @Nullable
  public final String getServiceByProperty(@NotNull T properties, @NotNull String propertyName, @NotNull String propertyValue) {
    final Set<String> filteredServices = filterServicesByProperty(properties, propertyName, propertyValue);
    if (filteredServices.isEmpty()) {
      return null;
    }
    // More than one match breaks the uniqueness the caller relies on and throws
    // UniqueConstraintViolationException rather than picking one.
    if (filteredServices.size() > 1) {
      throw new UniqueConstraintViolationException(
              String.format("More than one service %s has property [%s=%s]", filteredServices.toString(), propertyName, propertyValue));
    }
    return filteredServices.iterator().next();
  }

  @NotNull
  public final Map<String, String> getServicesPropertyValue(@NotNull T properties, @NotNull String servicePropertyName) {
    return getServicesPropertyValue(properties, servicePropertyName, true);
  }

  @NotNull
  public final Map<String, String> getServicesPropertyValue(@NotNull T properties, @NotNull String servicePropertyName, boolean skipDisabled) {
    final Map<String, String> services = new HashMap<String, String>();
    for (final String name : stringPropertyNames(properties)) {
      // Service ids come from the property names; values are read per name, so each map entry is
      // id to that service's value.
      final String[] nameSplit = name.split("\\.");
      if (nameSplit.length == 3 && ServiceProperties.SERVICE_PREFIX.equals(nameSplit[0])
              && servicePropertyName.equals(nameSplit[2])) {
        services.put(nameSplit[1], get(name, properties));
      }
    }
    if (skipDisabled) {
      // keySet is a view of the map, so removing an id there also removes its entry and value.
      removeDisabledServices(properties, services.keySet());
    }
    return services;
  }

  @NotNull
  public final Collection<String> getAllServicesProperties(@NotNull T properties, @NotNull String servicePropertyName) {
    return getAllServicesProperties(properties, servicePropertyName, true);
  }

  @NotNull
  public final Collection<String> getAllServicesProperties(@NotNull T properties, @NotNull String servicePropertyName, boolean skipDisabled) {
    final Map<String, String> serviceToPropertyMap = new HashMap<String, String>();
    for (final String name : stringPropertyNames(properties)) {
      final String[] nameSplit = name.split("\\.");
      if (nameSplit.length == 3 && ServiceProperties.SERVICE_PREFIX.equals(nameSplit[0])
              && servicePropertyName.equals(nameSplit[2])) {
        // Stores the full property name, not its value, so the result is a collection of names
        // such as "service.hub.port".
        serviceToPropertyMap.put(nameSplit[1], name);
      }
    }

    if (skipDisabled) {
      removeDisabledServices(properties, serviceToPropertyMap.keySet());
    }
    // Returns the map's values view; filtering through keySet above has already removed the names
    // of disabled services from it.
    return serviceToPropertyMap.values();
  }

  public final boolean isServiceEnabled(@NotNull T properties, @NotNull String serviceId) {
    // Boolean.valueOf gives false for null or any text other than "true" (any case), so a service
    // is enabled unless either disable property is true.
    return !Boolean.valueOf(get(BundleProperty.constructDisableServiceProperty(serviceId, false), properties))
            && !Boolean.valueOf(get(BundleProperty.constructDisableServiceProperty(serviceId, true), properties));
  }

  public final boolean isServiceUpgrade(@NotNull T properties) {
    // The running service's id is mandatory here; the other version checks in this class do not
    // require it.
    String serviceId = getMandatory(ServiceProperties.SERVICE_ID_PROPERTY, properties);
    if (isServiceEnabled(properties, serviceId)) {
      String currentVersion = get(ServiceProperties.SERVICE_VERSION_PROPERTY, properties);
      // A missing or "unknown" current version never reports an upgrade.
      if (currentVersion != null && !UNKNOWN_SERVICE_VERSION.equalsIgnoreCase(currentVersion)) {
        String previouslyStartedVersion = get(ServiceProperties.SERVICE_PREVIOUSLY_STARTED_VERSION_PROPERTY, properties);
        // With both versions known, any difference other than letter case counts as an upgrade, so
        // "1.2" to "1.1" also returns true.
        if (previouslyStartedVersion != null && !UNKNOWN_SERVICE_VERSION.equalsIgnoreCase(previouslyStartedVersion)) {
          return !currentVersion.equalsIgnoreCase(previouslyStartedVersion);
        } else {
          // Without a usable previous service version, the decision falls back to comparing
          // product versions.
          return isProductUpgrade(properties);
        }
      }
    }
    return false;
  }

  public final boolean isProductUpgrade(@NotNull T properties) {
    String currentProductVersion = get(BundleProperty.CURRENT_PRODUCT_VERSION.getPrefixedName(), properties);
    // Both product versions must be present; if either is missing the result is false.
    if (currentProductVersion != null) {
      String previouslyStartedProductVersion = get(BundleProperty.PREVIOUSLY_STARTED_PRODUCT_VERSION.getPrefixedName(), properties);
      if (previouslyStartedProductVersion != null) {
        return !currentProductVersion.equalsIgnoreCase(previouslyStartedProductVersion);
      }
    }
    return false;
  }

  public final boolean isCleanInstallation(@NotNull T properties) {
    // Tests only that the key exists, so the key present with any value, even an empty one, means
    // not a clean installation.
    return !containsKey(BundleProperty.PREVIOUSLY_STARTED_PRODUCT_VERSION.getPrefixedName(), properties);
  }

  private void removeDisabledServices(@NotNull T properties, Set<String> services) {
    // Removal goes through the iterator because removing from the set inside a for-each loop would
    // throw ConcurrentModificationException; the caller's set, or the map behind a keySet, is
    // changed in place.
    final Iterator<String> it = services.iterator();
    while (it.hasNext()) {
      final String serviceId = it.next();
      if (!isServiceEnabled(properties, serviceId)) {
        it.remove();
      }
    }
  }

  /**
   * These private helpers keep every access to T behind the adapter; null handling and
   * mandatory-value failures are whatever the adapter does.
   */
  private String get(@NotNull String property, @NotNull T allProperties) {
    return myPropertySourceAdapter.get(property, allProperties);
  }
  private void set(@NotNull String property, String value, @NotNull T allProperties) {
    myPropertySourceAdapter.set(property, value, allProperties);
  }

  private Set<String> stringPropertyNames(@NotNull T allProperties) {
    return myPropertySourceAdapter.stringPropertyNames(allProperties);
  }

  private boolean containsKey(@NotNull String property, @NotNull T allProperties) {
    return myPropertySourceAdapter.containsKey(property, allProperties);
  }

  @NotNull
  private String getMandatory(@NotNull String propertyName, @NotNull T allProperties) {
    return myPropertySourceAdapter.getMandatory(propertyName, allProperties);
  }

  private void checkNotNullProperty(String value, @NotNull String propertyName) {
    myPropertySourceAdapter.checkNotNullProperty(value, propertyName);
  }
}
