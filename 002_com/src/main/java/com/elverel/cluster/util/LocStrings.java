/*
 * Spring bean that loads the cluster message bundle once at construction and formats messages from
 * it on each lookup.
 */
package com.elverel.cluster.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LocStrings implements ILocStrings {
	
	private ResourceBundle m_resourceBundle;
	
	public LocStrings() {
		Logger log = LoggerFactory.getLogger( LocStrings.class );
		
		try {
			log.debug( "Default locale is " + Locale.getDefault() );
			// Loads the bundle for the JVM default locale. If that throws, the constructor retries
			// with English explicitly, and a failure there too propagates out and stops the bean
			// from being created.
			m_resourceBundle = PropertyResourceBundle.getBundle( "com/elverel/cluster/cluster_messages" );
		} catch( MissingResourceException exc ) {
			log.error( "Exception loading messages from resource bundle", exc );
			m_resourceBundle = PropertyResourceBundle.getBundle( "com/elverel/cluster/cluster_messages", Locale.forLanguageTag( "en" ) );
		}
	}
	
	@Override
	public String getString( final String key, Object... args ) {
		// The bundle text serves as the String.format pattern, so a literal percent sign in a
		// message must be written as %%. An unknown key makes the bundle throw
		// MissingResourceException.
		return String.format( m_resourceBundle.getString( key ), args );
	}
}
