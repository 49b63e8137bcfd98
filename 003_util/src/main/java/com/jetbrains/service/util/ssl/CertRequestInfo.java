/*
 * Carries the key types and issuer principals of a certificate request, stored exactly as given,
 * together with an alias that stays null until setAlias chooses one.
 */
package com.jetbrains.service.util.ssl;

import java.security.Principal;

public class CertRequestInfo {
  private String[] keyType;
  private Principal[] issuers;
  private String alias = null;

  public CertRequestInfo(String[] keyType, Principal[] issuers) {
    this.keyType = keyType;
    this.issuers = issuers;
  }

  public String[] getKeyType() {
    return keyType;
  }

  public Principal[] getIssuers() {
    return issuers;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }
}
