/*
 * Lists the known bundle settings by short name, each with two flags, and maps names with or
 * without the "bundle." prefix back to constants. A static map from short name to constant answers
 * exact lookups. The private PropertyPart enum covers per-service keys such as "disable.<id>" and
 * "port-base.<id>", which have no constant of their own. isBundleProperty accepts both kinds of
 * key, while getSimplePropertyByName finds only the fixed ones.
 */
package com.jetbrains.service.util;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public enum  BundleProperty {
  BASE_URL("base-url"),
  DATA_DIR("data-dir"),
  TEMP_DIR("temp-dir"),
  LOGS_DIR("logs-dir"),
  BACKUPS_DIR("backups-dir"),
  ROOT_PASSWORD("root-password"),
  ROOT_USER("root-user"),
  LISTEN_PORT("listen-port"),
  LISTEN_ADDRESS("listen-address"),
  LOCALE("locale"),
  INSTALLATION_UUID("installation-uuid"),
  CURRENT_PRODUCT_VERSION("current-product-version", true, true),
  PREVIOUSLY_STARTED_PRODUCT_VERSION("previously-started-product-version"),
  @Deprecated
  PRODUCT_VERSION("product-version"),
  INSTALLATION_DIR("installation-dir", true, true),
  HUB_URL("hub-url"),
  ALLOW_ANONYMOUS_ACCESS("allow-anonymous-access"),
  STATISTICS_UPLOAD("statistics-upload"),
  ADDITIONAL_KEYSTORE_PATH("additional-keystore-path", true, true),
  ADDITIONAL_KEYSTORE_PASSWORD("additional-keystore-password"),
  BACKEND_API_TOKEN("backend-api-token", true, true),
  SECURE_MODE("secure-mode"),
  TLS_REDIRECT_FROM_HTTP_FLAG("tls-redirect-from-http"),
  TLS_REDIRECT_FROM_HTTP_LISTEN_PORT("tls-redirect-from-http-listen-port"),
  TLS_SERVER_CERT_KEYSTORE_FILE("tls-server-cert-keystore-file"),
  TLS_SERVER_CERT_PRIVATE_KEY_FILE("tls-server-cert-key-file"),
  TLS_SERVER_CERT_FILE("tls-server-cert-file"),
  TLS_SERVER_CERT_CHAIN_FILE("tls-server-cert-chain-file"),
  TLS_SERVER_CERT_PRIVATE_KEY_PASSPHRASE("tls-server-cert-private-key-passphrase"),
  TLS_SERVER_CERT_KEYSTORE_KEY_ALIAS("tls-server-cert-keystore-key-alias"),
  TLS_SERVER_CERT_KEYSTORE_KEY_PASSWORD("tls-server-cert-keystore-key-password"),
  TLS_SERVER_CERT_KEYSTORE_PASSWORD("tls-server-cert-keystore-password"),
  TLS_SERVER_CERT_FOLDER("tls-server-cert-folder"),
  TLS_CIPHER_SUITE("tls-cipher-suites"),
  TLS_EXCLUDE_CIPHER_SUITE("tls-exclude-cipher-suites"),
  TLS_PROTOCOLS("tls-protocols"),
  TLS_EXCLUDE_PROTOCOLS("tls-exclude-protocols"),
  ENTROPY_CHECK_FLAG("entropy-check"),
  VIRTUAL_HOSTS("virtual-hosts"),
  VIRTUAL_HOSTS_DEFAULT("virtual-hosts-default"),
  /**
   * Passing false, true makes this key transient but not computable, the one mix the constructor
   * allows besides false, false and true, true.
   */
  TRUST_EXTERNAL_HUB("trust-external-hub", false, true);

  public static final String BUNDLE_PREFIX = "bundle.";

  private final String myName;

  private final boolean myIsComputable;
  private final boolean myIsTransient;

  BundleProperty(String name) {
    this(name, false, false);
  }

  /**
   * A computable key must also be transient. Breaking that rule throws while the enum is being
   * initialized, which makes the whole enum unusable.
   */
  BundleProperty(String name, boolean isComputable, boolean isTransient) {
    myName = name;

    if (isComputable && !isTransient) {
      throw new IllegalArgumentException("Computable property must be transient");
    }

    myIsComputable = isComputable;
    myIsTransient = isTransient;
  }

  public String getName() {
    return myName;
  }

  public String getPrefixedName() {
    return BundleProperty.BUNDLE_PREFIX + myName;
  }

  /**
   * Filled once in the static block below, which runs after every constant exists. Short names
   * must stay distinct, because a duplicate would overwrite the earlier entry.
   */
  private static final Map<String, BundleProperty> shortNameToProperty = new HashMap<>();
  static {
    for (BundleProperty property : BundleProperty.values()) {
      shortNameToProperty.put(property.getName(), property);
    }
  }

  /**
   * Strips one leading "bundle." and then tests the rest. For example, "bundle.disable.hub"
   * becomes "disable.hub", which matches no constant but starts with "disable.", so the result is
   * true. A bare "data-dir" is also true, and a null name throws on startsWith.
   */
  public static boolean isBundleProperty(String propertyName){
    final String shortName;
    if (propertyName.startsWith(BUNDLE_PREFIX)) {
      shortName = propertyName.substring(BUNDLE_PREFIX.length());
    }
    else {
      shortName = propertyName;
    }
    return shortNameToProperty.containsKey(shortName) ||
      PropertyPart.isKnownProperty(shortName);
  }

  /**
   * Uses the same prefix stripping as isBundleProperty but consults only the map. Unknown names
   * and per-service keys such as "bundle.port-base.hub" return null.
   */
  public static BundleProperty getSimplePropertyByName(String propertyName){
    final String shortName;
    if (propertyName.startsWith(BUNDLE_PREFIX)) {
      shortName = propertyName.substring(BUNDLE_PREFIX.length());
    }
    else {
      shortName = propertyName;
    }
    return shortNameToProperty.get(shortName);
  }

  public static String constructDisableServiceProperty(@NotNull String serviceId) {
    return constructDisableServiceProperty(serviceId, true);
  }

  /**
   * When prefixed is false the key has no "bundle." part, for example "disable.hub" instead of
   * "bundle.disable.hub".
   */
  public static String constructDisableServiceProperty(@NotNull String serviceId, boolean prefixed) {
    return constructServiceSpecificProperty(serviceId, PropertyPart.DISABLE, prefixed);
  }

  public static String constructPortBaseServiceProperty(@NotNull String serviceId) {
    return constructServiceSpecificProperty(serviceId, PropertyPart.PORT_BASE, true);
  }

  public static String constructPortBaseServiceProperty(@NotNull String serviceId, boolean prefixed) {
    return constructServiceSpecificProperty(serviceId, PropertyPart.PORT_BASE, prefixed);
  }

  private static String constructServiceSpecificProperty(@NotNull String serviceId, @NotNull PropertyPart part, boolean prefixed) {
    return part.getProperty(serviceId, prefixed);
  }


  public boolean isComputable() {
    return myIsComputable;
  }

  public boolean isTransient() {
    return myIsTransient;
  }

  /**
   * Fragments for keys that carry a service id. Each value ends with a dot, so the id follows it
   * directly.
   */
  private enum PropertyPart {
    DISABLE("disable."),
    PORT_BASE("port-base.");

    private final String value;

    /**
     * Worked example: PORT_BASE with "hub" and prefixed true gives "bundle.port-base.hub".
     */
    public String getProperty(@NotNull String serviceId, boolean prefixed) {
      return (prefixed ? BundleProperty.BUNDLE_PREFIX : "") + value + serviceId;
    }

    PropertyPart(String part) {
      value = part;
    }

    /**
     * Matches on the prefix alone, so even "disable." with nothing after it counts as known.
     */
    static boolean isKnownProperty(@NotNull String propertyName) {
      for (PropertyPart part : PropertyPart.values()) {
        if (propertyName.startsWith(part.value)) {
          return true;
        }
      }

      return false;
    }
  }
}
