/*
 * Declares an empty subclass of BaseUIConfig that adds no fields or behavior.
 */
package com.quarera.majiabao.login.config;

public class FullPortPrivacyConfig extends BaseUIConfig {
}
