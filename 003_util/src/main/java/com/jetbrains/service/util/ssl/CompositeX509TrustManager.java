/*
 * Combines several X509 trust managers into one that accepts a chain as soon as any delegate
 * accepts it. Both check methods record the chain before consulting delegates. getLastCheckedChain
 * therefore returns the most recent chain even when it was rejected, until resetLastCheckedChain
 * clears it. Accepted issuers are the concatenation of every delegate's list.
 */
package com.jetbrains.service.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public class CompositeX509TrustManager implements X509TrustManager {
  private final List<X509TrustManager> trustManagers;
  private X509Certificate[] lastCheckedChain;

  public CompositeX509TrustManager(@NotNull X509TrustManager[] trustManagers) {
    // Copies the array into a private list, so later writes to the caller's array do not change
    // the delegates.
    this.trustManagers = new ArrayList<X509TrustManager>(trustManagers.length);
    this.trustManagers.addAll(Arrays.asList(trustManagers));
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    lastCheckedChain = chain;
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkClientTrusted(chain, authType);
        // Delegates are tried in list order, and the first one that returns without throwing ends
        // the check successfully.
        return;
      } catch (CertificateException e) {
        // With exactly one delegate, its own exception and detail reach the caller. With two or
        // more delegates, or none, each failure is dropped and only the generic exception below is
        // thrown.
        if (trustManagers.size() == 1) {
          throw e;
        }
      }
    }
    throw new CertificateException("Cannot build trusted certificates chain");
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    lastCheckedChain = chain;
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkServerTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
        if (trustManagers.size() == 1) {
          throw e;
        }
      }
    }
    throw new CertificateException("Cannot build trusted certificates chain");
  }

  public X509Certificate[] getAcceptedIssuers() {
    final ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
    for (X509TrustManager trustManager : trustManagers) {
      // Issuers shared by several delegates are appended again, not deduplicated.
      certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
    }
    // An empty array when no delegate reports an issuer.
    return certificates.toArray(new X509Certificate[0]);
  }

  public X509Certificate[] getLastCheckedChain() {
    return lastCheckedChain;
  }

  public void resetLastCheckedChain() {
    lastCheckedChain = null;
  }

  public List<X509TrustManager> getTrustManagers() {
    return Collections.unmodifiableList(trustManagers);
  }
}
