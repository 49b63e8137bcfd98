package com.jetbrains.service.util.properties.adapters;

import com.jetbrains.service.util.StatusException;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Gives uniform access to a property source of type T, so callers need not know whether it is a
 * map or Properties.
 */
public abstract class PropertySourceAdapter<T> {
  //return null if not found
  public abstract String get(@NotNull String property, @NotNull T allProperties);

  public abstract void set(@NotNull String property, String value, @NotNull T allProperties);

  public abstract Set<String> stringPropertyNames(@NotNull T allProperties);

  public abstract boolean containsKey(@NotNull String property, @NotNull T allProperties);

  //throw exception if property not found
  @NotNull
  public final String getMandatory(@NotNull String propertyName, @NotNull T allProperties) {
    // A value can be missing here even when containsKey is true, for example a map entry stored
    // with a null value.
    String value = get(propertyName, allProperties);
    checkNotNullProperty(value, propertyName);
    return value;
  }

  /**
   * <p>
   * Checks whether property is null and throws StatusException( {@link com.jetbrains.service.util.StatusException } ) if so.
   * </p>
   *
   * @param value        value of the property
   * @param propertyName name of the property
   */
  public void checkNotNullProperty(String value, @NotNull String propertyName) {
    // Only null counts as missing; an empty string passes.
    if (value == null) {
      throw new StatusException(String.format("Mandatory config property '%s' is not found", propertyName));
    }
  }
}
