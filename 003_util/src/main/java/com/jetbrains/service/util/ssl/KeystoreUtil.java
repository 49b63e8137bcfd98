/*
 * Loads, edits and saves key stores and assembles SSL contexts from them. A key store file is
 * loaded, and a missing file gives an empty store. Its server key entry is turned into plain
 * certificate entries. The result feeds composite key and trust managers, which always put the JVM
 * default manager first and add the given stores after it. buildSSLContext chains these steps, and
 * its property-based overload first reads the store path and password from service configuration.
 */
package com.jetbrains.service.util.ssl;

import com.jetbrains.service.util.BundleProperty;
import com.jetbrains.service.util.properties.ServiceConfigurationHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeystoreUtil {
  /**
   * Alias, compared case-insensitively, whose key entry removeServerPrivateKey replaces with
   * certificate entries.
   */
  public static final String SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS = "secureKeyStoreAlias";

  @NotNull
  public static SSLContext buildSSLContext(@NotNull String additionalKeyStorePath, @Nullable String additionalKeystorePassword)
          throws NoSuchAlgorithmException, KeyManagementException, CertificateException,
          KeyStoreException, IOException, UnrecoverableKeyException {
    // The server key under the reserved alias is stripped before either manager sees the store.
    // The key manager built below therefore cannot offer that private key, while its certificate
    // chain can still serve as trust anchors.
    KeyStore additionalKeyStore = loadKeyStoreWithoutServerPrivateKey(
            additionalKeyStorePath, additionalKeystorePassword);
    CompositeX509KeyManager compositeX509KeyManager;

    // Without a password, the additional store is left out of the key manager, which then holds
    // only the JVM default manager. The store is still used for trust.
    if (additionalKeystorePassword != null)
      compositeX509KeyManager = buildCompositeKeyManager(additionalKeyStore, additionalKeystorePassword, null);
    else
      compositeX509KeyManager = buildCompositeKeyManager(null, null, null);

    // buildCompositeTrustManager skips the null element, giving the JVM default trust manager plus
    // one built from the additional store.
    CompositeX509TrustManager compositeX509TrustManager = buildCompositeTrustManager(new KeyStore[]{additionalKeyStore, null});
    SSLContext context = SSLContext.getInstance("SSL");
    // A null SecureRandom lets the platform choose its default source of randomness.
    context.init(new KeyManager[]{compositeX509KeyManager}, new TrustManager[]{compositeX509TrustManager}, null);
    return context;
  }

  @Nullable
  public static <T> SSLContext buildSSLContext(@NotNull ServiceConfigurationHelper<T> propertiesHelper,
                                               @NotNull T properties)
          throws NoSuchAlgorithmException, KeyManagementException, CertificateException,
          KeyStoreException, IOException, UnrecoverableKeyException {
    // Returns null when no additional key store path is configured. A missing password is passed
    // on as null.
    String additionalKeyStorePath = propertiesHelper.getServiceProperty(properties,
            BundleProperty.ADDITIONAL_KEYSTORE_PATH.getPrefixedName());
    if (additionalKeyStorePath != null) {
      String keyStorePassword = propertiesHelper.getServiceProperty(
              properties, BundleProperty.ADDITIONAL_KEYSTORE_PASSWORD.getPrefixedName());
      return KeystoreUtil.buildSSLContext(additionalKeyStorePath, keyStorePassword);
    }
    return null;
  }

  @NotNull
  public static KeyStore loadKeyStoreWithoutServerPrivateKey(@NotNull String keyStorePathAsString, @Nullable String storePassword)
          throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore = loadKeyStore(Paths.get(keyStorePathAsString), storePassword);
    removeServerPrivateKey(keyStore);
    return keyStore;
  }

  @NotNull
  public static KeyStore removeServerPrivateKey(@NotNull KeyStore keyStore)
          throws KeyStoreException {
    // Collections.list copies the aliases first, so deleting and adding entries inside the loop
    // does not disturb the iteration.
    for (String alias : Collections.list(keyStore.aliases())) {
      // Only a key entry under the reserved alias qualifies. A certificate entry with that alias
      // is left unchanged.
      if (alias != null && alias.equalsIgnoreCase(SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS) && keyStore.isKeyEntry(alias)) {
        Certificate[] certs = keyStore.getCertificateChain(alias);
        keyStore.deleteEntry(alias);
        if (certs != null)
          for (int i = 0; i < certs.length; i++) {
            // Each chain certificate becomes a certificate entry named with the alias plus its
            // index. For example, a two-certificate chain gives entries ending in 0 and 1.
            keyStore.setCertificateEntry(alias + i, certs[i]);
          }
      }
    }
    return keyStore;
  }


  @NotNull
  public static KeyStore loadKeyStore(@NotNull Path keyStorePath, @Nullable String storePassword) throws KeyStoreException,
          IOException, NoSuchAlgorithmException, CertificateException {
    // Uses the JVM's default key store type, so the file must be in that format.
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    loadToExistingKeyStore(keyStore, keyStorePath, storePassword);
    return keyStore;
  }

  public static void loadToExistingKeyStore(@NotNull KeyStore keyStore, @NotNull Path keyStorePath, @Nullable String storePassword)
          throws IOException, NoSuchAlgorithmException, CertificateException {
    // A key store must be loaded before use. Loading with a null stream initializes it empty, so a
    // missing file is not an error.
    if (!Files.exists(keyStorePath)) {
      keyStore.load(null, null);
    } else {
      try (FileInputStream fis = new FileInputStream(keyStorePath.toFile())) {
        char[] password = storePassword != null ? storePassword.toCharArray() : null;
        keyStore.load(fis, password);
      }
    }
  }

  public static void saveKeyStore(@NotNull KeyStore keyStore, @NotNull String keyStorePathAsString, @Nullable String storePassword)
          throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
    saveKeyStore(keyStore, Paths.get(keyStorePathAsString), storePassword);
  }

  public static void saveKeyStore(@NotNull KeyStore keyStore, @NotNull Path keyStorePath, @Nullable String storePassword)
          throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
    Path keystoreParentPath = keyStorePath.getParent();
    // getParent is null for a bare file name, and then no directory is created.
    if (keystoreParentPath != null && Files.notExists(keystoreParentPath)) {
      Files.createDirectories(keystoreParentPath);
    }
    char[] password = storePassword != null ? storePassword.toCharArray() : null;
    // Any existing file at the path is overwritten.
    try (FileOutputStream out = new FileOutputStream(keyStorePath.toFile())) {
      keyStore.store(out, password);
    }
  }


  @NotNull
  public static CompositeX509TrustManager buildCompositeTrustManager(@NotNull KeyStore[] keyStores)
          throws NoSuchAlgorithmException, KeyStoreException {
    ArrayList<X509TrustManager> managers = new ArrayList<X509TrustManager>();
    // The key manager default algorithm name is also the one given to the trust manager factory.
    String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
    // A null key store makes the factory use the JVM's default trust store, so this delegate is
    // always first and is consulted first.
    X509TrustManager jvmTrustManager = getTrustManager(defaultAlgorithm, null);
    managers.add(jvmTrustManager);
    // Null stores in the array are skipped, and each other store adds one delegate after the JVM
    // one.
    for (KeyStore keyStore : keyStores) {
      if (keyStore != null) {
        managers.add(getTrustManager(defaultAlgorithm, keyStore));
      }
    }
    return new CompositeX509TrustManager(managers.toArray(new X509TrustManager[0]));
  }

  @NotNull
  public static CompositeX509KeyManager buildCompositeKeyManager(@Nullable KeyStore additionalKeyStore,
                                                                 @Nullable String additionalKeyStorePassword,
                                                                 @Nullable KeyStore temporaryKeyStore)
          throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
    ArrayList<X509KeyManager> managers = new ArrayList<X509KeyManager>();
    String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
    X509KeyManager jvmKeyManager = getKeyManager(defaultAlgorithm, null, null);
    // Manager order is the JVM default, then the temporary store, then the additional store.
    managers.add(jvmKeyManager);
    if (temporaryKeyStore != null) {
      // The temporary store is unlocked with the additional store's password, so both stores must
      // share it.
      managers.add(KeystoreUtil.getKeyManager(defaultAlgorithm, temporaryKeyStore, additionalKeyStorePassword));
    }
    // The additional store is added only when both the store and its password are present.
    if (additionalKeyStore != null && additionalKeyStorePassword != null) {
      managers.add(KeystoreUtil.getKeyManager(defaultAlgorithm, additionalKeyStore,
              additionalKeyStorePassword));
    }
    return new CompositeX509KeyManager(managers.toArray(new X509KeyManager[0]));
  }

  @Nullable
  public static X509KeyManager getKeyManager(@NotNull String algorithm, @Nullable KeyStore keystore, @Nullable String keyPassword)
          throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
    KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
    char[] password = keyPassword != null ? keyPassword.toCharArray() : null;
    // init can throw UnrecoverableKeyException when the password does not unlock a key in the
    // store.
    factory.init(keystore, password);
    KeyManager[] keyManagers = factory.getKeyManagers();
    // Returns the first X509 key manager the factory produces, or null if it produces none.
    for (KeyManager keyManager : keyManagers) {
      if (keyManager instanceof X509KeyManager) {
        return (X509KeyManager) keyManager;
      }
    }
    return null;
  }

  @Nullable
  public static X509TrustManager getTrustManager(@NotNull String algorithm, @Nullable KeyStore keystore)
          throws NoSuchAlgorithmException, KeyStoreException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
    factory.init(keystore);
    TrustManager[] trustManagers = factory.getTrustManagers();
    // Returns the first X509 trust manager the factory produces, or null if it produces none.
    for (TrustManager trustManager : trustManagers) {
      if (trustManager instanceof X509TrustManager) {
        return (X509TrustManager) trustManager;
      }
    }
    return null;
  }
}
