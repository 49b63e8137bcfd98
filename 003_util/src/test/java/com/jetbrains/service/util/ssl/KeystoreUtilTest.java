/*
 * Tests KeystoreUtil against a PKCS12 keystore holding one EC key pair under the server alias,
 * made once by the JDK's keytool. An SSL context built from that keystore trusts a server using
 * the key, and the server private key can be turned into certificate entries. The composite key
 * and trust managers are also checked with empty delegates.
 */
package com.jetbrains.service.util.ssl;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class KeystoreUtilTest {
  private static final String PASSWORD = "changeit";
  @TempDir
  static Path ourDir;
  private static Path ourKeystore;

  @BeforeAll
  static void generateServerKey() throws Exception {
    ourKeystore = ourDir.resolve("server.p12");
    // keytool from the running JDK makes a self-signed certificate for CN=localhost that is valid
    // for two days; with no key password given, the store password also protects the key, which
    // getKeyManager below relies on.
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", KeystoreUtil.SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS, "-keyalg", "EC", "-dname", "CN=localhost",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", ourKeystore.toString(), "-storepass", PASSWORD)
        .inheritIO().start();
    // inheritIO sends keytool's output to the test log; exit code 0 means the keystore was
    // written.
    assertEquals(0, keytool.waitFor());
  }

  @Test
  void additionalKeystoreIsTrusted() throws Exception {
    SSLContext serverContext = SSLContext.getInstance("TLS");
    serverContext.init(new KeyManager[]{serverKeyManager()}, null, null);
    // Port 0 picks a free port, and a backlog of 2 covers the two clients.
    try (SSLServerSocket server = (SSLServerSocket)serverContext.getServerSocketFactory()
        .createServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
      Thread acceptor = new Thread(() -> {
        // Exactly two accepts: one for the client that fails the handshake and one for the client
        // that reads.
        for (int i = 0; i < 2; i++) {
          try (Socket socket = server.accept()) {
            socket.getOutputStream().write(42);
          } catch (Exception ignore) {
            // The handshake of the untrusting client fails on the server side too.
          }
        }
      });
      acceptor.start();

      // The default context does not trust the self-signed certificate, so its handshake fails.
      assertThrows(SSLException.class, () -> read(SSLContext.getDefault(), server.getLocalPort()));
      // The context built from the keystore trusts the certificate, so the byte 42 written by the
      // server arrives.
      assertEquals(42, read(KeystoreUtil.buildSSLContext(ourKeystore.toString(), PASSWORD), server.getLocalPort()));
      // The join is bounded, so a stuck acceptor cannot hang the test.
      acceptor.join(10000);
    }
  }

  private static int read(SSLContext context, int port) throws Exception {
    try (SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket("127.0.0.1", port)) {
      // A read timeout makes a silent server fail the test instead of blocking it.
      socket.setSoTimeout(10000);
      socket.startHandshake();
      InputStream in = socket.getInputStream();
      return in.read();
    }
  }

  @Test
  void serverPrivateKeyBecomesCertificateEntries() throws Exception {
    KeyStore keyStore = KeystoreUtil.loadKeyStore(ourKeystore, PASSWORD);
    KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KeystoreUtil.SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS,
        new KeyStore.PasswordProtection(PASSWORD.toCharArray()));
    // A second key entry under "other" shows that only the server alias is changed.
    keyStore.setKeyEntry("other", key.getPrivateKey(), PASSWORD.toCharArray(), key.getCertificateChain());

    KeystoreUtil.removeServerPrivateKey(keyStore);

    assertFalse(keyStore.containsAlias(KeystoreUtil.SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS));
    // The first certificate of the removed entry's chain is expected under the alias with "0"
    // appended.
    Certificate certificate = keyStore.getCertificate(KeystoreUtil.SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS + "0");
    assertEquals(key.getCertificate(), certificate);
    assertTrue(keyStore.isCertificateEntry(KeystoreUtil.SERVER_CERT_ADDITIONAL_KEYSTORE_ALIAS + "0"));
    assertTrue(keyStore.isKeyEntry("other"));
  }

  @Test
  void compositeKeyManagerAnswersFromDelegateThatHoldsKey() throws Exception {
    // This manager gets no keystore; the assertions below expect the composite to take its answers
    // from holder.
    X509KeyManager empty = KeystoreUtil.getKeyManager(KeyManagerFactory.getDefaultAlgorithm(), null, null);
    X509KeyManager holder = serverKeyManager();
    CompositeX509KeyManager composite = new CompositeX509KeyManager(new X509KeyManager[]{empty, holder});

    // Null issuers and socket ask for any EC server alias.
    String alias = composite.chooseServerAlias("EC", null, null);

    assertEquals(holder.chooseServerAlias("EC", null, null), alias);
    assertNotNull(composite.getPrivateKey(alias));
    assertArrayEquals(holder.getCertificateChain(alias), composite.getCertificateChain(alias));
  }

  @Test
  void compositeTrustManagerWithoutIssuersReportsEmptyArray() {
    // Unlike the key manager's alias lists, which give null when empty, an empty trust manager
    // reports its issuers as an empty array.
    assertArrayEquals(new X509Certificate[0], new CompositeX509TrustManager(new X509TrustManager[0]).getAcceptedIssuers());
  }

  private static X509KeyManager serverKeyManager() throws Exception {
    // The store password is also passed as the key password, which matches how the keystore was
    // made.
    return KeystoreUtil.getKeyManager(KeyManagerFactory.getDefaultAlgorithm(), KeystoreUtil.loadKeyStore(ourKeystore, PASSWORD), PASSWORD);
  }
}
