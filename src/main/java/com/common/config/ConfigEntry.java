package com.common.config;

/**
 * This class acts as a container for a configuration value.
 */
public final class ConfigEntry {
  /**
   * The configuration key.
   */
  public String key;
  /**
   * The configuration value.
   */
  public String value;
  /**
   * Whether this entry is enabled.
   */
  public boolean enabled;
}
