/*
 * Derives a defaults key by wrapping a name between a fixed prefix and ".default".
 */
package com.jetbrains.service.util.wizard;

public class WizardUtil {

    public static String constructDefaultsPropertyName(String propertyName) {
        return "jetbrains." + propertyName + ".default";
    }
}
