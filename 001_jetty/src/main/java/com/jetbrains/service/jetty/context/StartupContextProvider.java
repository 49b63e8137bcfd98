package com.jetbrains.service.jetty.context;

import com.jetbrains.service.util.contract.service.context.CommonContextProvider;

/**
 * What the launcher hands to a service's start(): the service home, config folder and debug flag.
 */
public interface StartupContextProvider extends CommonContextProvider {
}
