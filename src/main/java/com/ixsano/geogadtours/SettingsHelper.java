package com.ixsano.geogadtours;

/**
 * The name many screens use for AppHelper.
 */
public class SettingsHelper extends AppHelper {
}
