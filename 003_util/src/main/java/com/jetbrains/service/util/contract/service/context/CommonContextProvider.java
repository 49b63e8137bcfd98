/*
 * Supplies the service home, the app configuration folder and the debug flag.
 */
package com.jetbrains.service.util.contract.service.context;

import java.io.File;

public interface CommonContextProvider {
    File getServiceHome();

    File getAppConfFolder();

    boolean isDebugEnabled();
}
