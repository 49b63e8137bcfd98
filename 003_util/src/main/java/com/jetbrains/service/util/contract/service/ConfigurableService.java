/*
 * Contract for services configured from a context giving folders, a debug flag and new property
 * values.
 */
package com.jetbrains.service.util.contract.service;

import com.jetbrains.service.util.contract.service.context.ConfiguringContextProvider;

import org.jetbrains.annotations.NotNull;

public interface ConfigurableService {
    void configure(@NotNull ConfiguringContextProvider serviceConfigurationProvider);
}
