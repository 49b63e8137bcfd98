/*
 * Holds the single ServiceConfigurationHelper over java.util.Properties, with PropertiesAdapter as
 * its access layer. The private constructor leaves getHelper() as the only way to reach it.
 */
package com.jetbrains.service.util.properties.impl;

import com.jetbrains.service.util.properties.ServiceConfigurationHelper;
import com.jetbrains.service.util.properties.adapters.PropertiesAdapter;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration helper over java.util.Properties, shared through getHelper().
 */
public class PropertiesBasedConfigurationHelper extends ServiceConfigurationHelper<Properties> {
  /**
   * Created when the class initializes, so getHelper needs no locking.
   */
  private static final PropertiesBasedConfigurationHelper ourHelper = new PropertiesBasedConfigurationHelper();

  private PropertiesBasedConfigurationHelper() {
    super(new PropertiesAdapter());
  }

  @NotNull
  public static PropertiesBasedConfigurationHelper getHelper() {
    return ourHelper;
  }
}
