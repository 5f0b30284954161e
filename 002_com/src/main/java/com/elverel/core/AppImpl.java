package com.elverel.core;

import com.vallalor.core.config.FileWatchingAppConfig;

/**
 * The configuration of a service process: the properties files named by the "config.properties"
 * and "connections.properties" system properties, read again when they change.
 */
public class AppImpl extends FileWatchingAppConfig {
}
