/*
 * Licensing role accessors. LicensingRoleId pairs each role with a numeric value and whether it
 * needs a license; only VIEWER_ID (1) and INTERACTOR_ID (2) require one.
 */
package com.elverel.domain.user;

public interface ILicensingRole {

	public static enum LicensingRoleId {
		NONE(0, false), VIEWER_ID(1, true), INTERACTOR_ID(2,
				true), UNLICENSED_ID(3, false), GUEST_ID(4, false);

		private final int m_value;
		private final boolean m_requiresLicense;

		private LicensingRoleId(final int value, final boolean requireLicense) {
			m_value = value;
			m_requiresLicense = requireLicense;
		}

		public int getValue() {
			return m_value;
		}

		public boolean requiresLicense() {
			return m_requiresLicense;
		}

	}

	public abstract Integer getId();

	public abstract String getName();

	public abstract Integer getRank();

	public abstract Object getStructuralObject();

}
