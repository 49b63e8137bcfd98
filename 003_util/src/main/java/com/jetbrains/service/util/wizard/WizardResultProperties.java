/*
 * Three string keys, two hyphenated and one dotted; the base-URL key here differs from the one in
 * WizardInitParameters.
 */
package com.jetbrains.service.util.wizard;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class WizardResultProperties {
    public static final String WIZARD_CONFIGURATION_FINISHED_PROPERTY = "wizard.configuration.finished";
    public static final String WIZARD_ACTUAL_CLIENT_URL_PROPERTY = "wizard-actual-client-url";
    public static final String WIZARD_BASE_URL_PROPERTY = "wizard-url";
}
