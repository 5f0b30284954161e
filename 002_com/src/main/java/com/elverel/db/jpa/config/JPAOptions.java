package com.elverel.db.jpa.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the packages to scan and the persistence unit name used for JPA configuration
 */
public class JPAOptions {
	public static final String DEFAULT_PERSISTENCE_UNIT = "workgroup";
	/**
	 * Shared instance with no packages to scan; its set cannot be changed through the accessor.
	 */
	public static final JPAOptions BLANK_OPTIONS = new JPAOptions(new HashSet<>(), DEFAULT_PERSISTENCE_UNIT);

	/**
	 * Construct a {@link JPAOptions} using the default persistence unit
	 */
	public JPAOptions(Set<String> packagesToScan) {
		this(packagesToScan, DEFAULT_PERSISTENCE_UNIT);
	}

	public JPAOptions(Set<String> packagesToScan, String persistenceUnitName) {
		// The view wraps the caller's set rather than copying it, so later changes to that set
		// still show through; a null set throws NullPointerException here.
		m_packagedToScan = Collections.unmodifiableSet(packagesToScan);
		m_persistenceUnitName = persistenceUnitName;

	}

	/* Accessors */

	public Set<String> getPackagesToScan() {
		return m_packagedToScan;
	}

	public String getPersistenceUnitName() {
		return m_persistenceUnitName;
	}

	@Override
	public String toString() {
		return "JPAOptions{" +
				"m_packagedToScan=" + m_packagedToScan +
				", m_persistenceUnitName='" + m_persistenceUnitName + '\'' +
				'}';
	}

	/* State */

	private Set<String> m_packagedToScan;
	private String m_persistenceUnitName;
}
