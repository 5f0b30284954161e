package com.elverel.db.jpa.config.properties;

import java.util.Properties;

/**
 * Property names and values handed to the JPA provider.
 */
public interface IPropertySource {
	Properties getProperties();
}
