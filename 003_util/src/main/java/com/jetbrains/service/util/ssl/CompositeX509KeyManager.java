/*
 * Routes every X509KeyManager call through one of two helpers. Choosing an alias and looking up a
 * chain or key go to firstAnswer; alias listings go to allAliases. When several delegates hold a
 * matching key, delegate order therefore decides which one a TLS handshake gets.
 */
package com.jetbrains.service.util.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;

/**
 * Key manager that combines its delegates in list order: the first delegate's answer that is not
 * null wins, and aliases are gathered from all of them.
 */
public class CompositeX509KeyManager implements X509KeyManager {
  /**
   * The constructor's array is copied into a new list, so later writes to that array do not change
   * the delegates.
   */
  private final List<X509KeyManager> keyManagers;

  /**
   * An empty array is accepted; every lookup then returns null.
   */
  public CompositeX509KeyManager(@NotNull X509KeyManager[] keyManagers) {
    this.keyManagers = new ArrayList<X509KeyManager>(Arrays.asList(keyManagers));
  }

  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return allAliases(keyManager -> keyManager.getClientAliases(keyType, issuers));
  }

  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    return firstAnswer(keyManager -> keyManager.chooseClientAlias(keyType, issuers, socket));
  }

  public String[] getServerAliases(String keyType, Principal[] issuers) {
    return allAliases(keyManager -> keyManager.getServerAliases(keyType, issuers));
  }

  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    return firstAnswer(keyManager -> keyManager.chooseServerAlias(keyType, issuers, socket));
  }

  public X509Certificate[] getCertificateChain(String alias) {
    return firstAnswer(keyManager -> keyManager.getCertificateChain(alias));
  }

  public PrivateKey getPrivateKey(String alias) {
    return firstAnswer(keyManager -> keyManager.getPrivateKey(alias));
  }

  /**
   * Asks each delegate in order and stops at the first non-null answer. For example, with
   * delegates [empty, holder], empty returns null for the alias and holder's alias is returned.
   * Null when no delegate answers.
   */
  private <T> T firstAnswer(Function<X509KeyManager, T> question) {
    for (X509KeyManager keyManager : keyManagers) {
      T answer = question.apply(keyManager);
      if (answer != null) {
        return answer;
      }
    }
    return null;
  }

  /**
   * Concatenates the lists in delegate order and keeps duplicates; a delegate that returns null
   * adds nothing.
   */
  private String[] allAliases(Function<X509KeyManager, String[]> question) {
    final ArrayList<String> aliases = new ArrayList<String>();
    for (X509KeyManager keyManager : keyManagers) {
      String[] managerAliases = question.apply(keyManager);
      if (managerAliases != null) {
        aliases.addAll(Arrays.asList(managerAliases));
      }
    }
    // Null rather than an empty array when no delegate has an alias, as X509KeyManager specifies.
    return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
  }
}
