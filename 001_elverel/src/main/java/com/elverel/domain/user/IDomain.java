/*
 * Read-only view of a user domain: its id, names, family, Active Directory flag and underlying
 * structural object. The nested Family enum maps each family to a string identifier and back.
 */
package com.elverel.domain.user;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Represents a domain, a network of users and groups that are imported from, for example,
 * Active Directory
 * 
 */
public interface IDomain {

	int getId();

	String getName();

	String getShortName();

	Family getFamily();

	boolean isActiveDirectory();

	enum Family {
		ACTIVE_DIRECTORY("ActiveDirectory"), EXTERNAL("external"), LOCAL("local");

		private final String m_strIdentifier;
		private static final Map<String, Family> STRING_TO_ENUM = Maps.newHashMap();
		static {
			for (Family family : values()) {
				STRING_TO_ENUM.put(family.m_strIdentifier, family);
			}
		}

		private Family(final String strIdenifier) {
			m_strIdentifier = strIdenifier;
		}

		public String getStrIdentifier() {
			return m_strIdentifier;
		}

		/**
		 * The lookup is exact and case-sensitive. An unknown identifier returns null, and so does
		 * null, since a HashMap accepts null as a key.
		 */
		public static Family fromString(String strIdentifier) {
			return STRING_TO_ENUM.get(strIdentifier);
		}
	}

	Object getStructuralObject();

}
