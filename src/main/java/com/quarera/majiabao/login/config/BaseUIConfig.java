/*
 * Declares an empty abstract base class; FullPortConfig and FullPortPrivacyConfig both extend it.
 */
package com.quarera.majiabao.login.config;

public abstract class BaseUIConfig {
}
