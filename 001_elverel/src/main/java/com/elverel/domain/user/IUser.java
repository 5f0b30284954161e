package com.elverel.domain.user;

import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISite;

import java.util.Collection;
import java.util.Date;

public interface IUser extends ISiteSearchServiceItem {
	public static final String SERVER_ADMIN = "ServerAdministrator";
	public static final String INTERNAL_SYSTEM_USER_NAME = "_system";
	/**
	 * Admin levels: 0 none, 5 content (site) admin, 10 full (system). AdminLevel maps none, site
	 * and system to these values.
	 */
	public static final int DB_ADMIN_NOT = 0;
	public static final int DB_ADMIN_CONTENT = 5;
	public static final int DB_ADMIN_FULL = 10;
	/**
	 * Publisher tristate values. PublisherState mirrors them as None=0, Implicit=1 and Explicit=2.
	 */
	public static final int DB_PUBLISHER_NOT = 0;
	public static final int DB_PUBLISHER_IMPLICIT = 1;
	public static final int DB_PUBLISHER_EXPLICIT = 2;
	public static final int ACCOUNT_TYPE_NORMAL = 0;
	public static final int ACCOUNT_TYPE_DIGITAL = 1;

	public enum AdminLevel {
		/**
		 * The constant names are lower case, so name() yields "system", "site" or "none".
		 */
		system(DB_ADMIN_FULL), site(DB_ADMIN_CONTENT), none(IUser.DB_ADMIN_NOT);

		private final int m_value;

		private AdminLevel(final int value) {
			m_value = value;
		}

		public int getValue() {
			return m_value;
		}
	}

	/**
	 * Declared from highest to lowest. compare uses the display order, not the ordinal. The orders
	 * are spaced 10 apart, from 70 down to 0.
	 */
	public enum SiteRole {
		SITE_ADMIN("SiteAdministrator", 70),
		PUBLISHER("Publisher", 60),
		INTERACTOR("Interactor", 50),
		VIEWER_WITH_PUBLISH("ViewerWithPublish", 40),
		VIEWER("Viewer", 30),
		UNLICENSED_WITH_PUBLISH("UnlicensedWithPublish", 20),
		GUEST("Guest", 10),
		UNLICENSED("Unlicensed", 0);

		private final int m_displayOrder;
		private final String m_strIdentifier;

		private SiteRole(final String strIdentifier, final int displayOrder) {
			m_strIdentifier = strIdentifier;
			m_displayOrder = displayOrder;
		}

		/**
		 * Returns the identifier, such as "SiteAdministrator", not the constant name. valueOf
		 * expects SITE_ADMIN and cannot parse the identifier.
		 */
		@Override
		public String toString() {
			return m_strIdentifier;
		};

		public String getStrIdentifier() {
			return m_strIdentifier;
		}

		/**
		 * Implements a compare-to on the site roles. Returns a positive number when "this" is "higher" than rhs so that
		 * when combined in the form lhs.compare(rhs) < 0 is the equivalent to testing lhs < rhs.
		 */
		public int compare(final SiteRole rhs) {
			// Example: PUBLISHER.compare(VIEWER) compares 60 with 30 and returns a positive
			// number. Equal roles give 0.
			return Integer.compare(m_displayOrder, rhs.m_displayOrder);
		}
	}

	/**
	 * Kinds of user image.
	 */
	public enum ImageType {
		THUMBNAIL
	}

	public enum PublisherState {
		Explicit(2), Implicit(1), None(0);

		private final int m_value;

		private PublisherState(final int value) {
			m_value = value;
		}

		public int getValue() {
			return m_value;
		}

	}

	public abstract ISystemUser getSystemUser();

	public abstract ILicensingRole getLicensingRole();

	public abstract Integer getAdminLevel();

	public abstract int getSiteId();

	public abstract ISite getSite();

	public boolean isExplicitPublisher();

	/**
	 *
	 * @return true if this is a valid user record and it has publisher rights
	 */
	public boolean isPublisher();

	/**
	 * Aggregates the value of publisher rights and admin rights.
	 *
	 * @return true if this user has at least the privilage of this role in the rollup hierarchy.
	 */
	public boolean isAdmin();

	public boolean isAdmin(final boolean strict);

	/**
	 * @return true if this user has server admin rights, not merely site admin.
	 */
	public boolean isSystemAdmin();

	public boolean isSiteAdmin();

	/**
	 * @return true if this user has site admin rights.
	 */
	public boolean isContentAdmin();

	/**
	 * Combines the value of the old admin level and new role fields into an admin level. Avoid placing dependencies
	 * on this number and use isSystemAdmin or isContentAdmin instead.
	 */
	public Integer getCombinedAdminLevel();

	boolean isGuest();

	boolean isUnlicensed();

	public Long getQueryLimit();

	/**
	 *
	 * @return the local id of the user (this is not the same as the Id in the associated system user).
	 */
	public int getId();

	public Collection<Integer> getGroupIds();

	public Integer getPublisherTristate();

	public Boolean getSystemAdminAuto();

	public String getEmail();

	public Integer getStorageLimit();

	public Boolean getExtractsRequired();

	public Integer getRowLimit();

	public Date getLoginAt();

	public String getLuid();

	public com.elverel.domain.user.SiteRole getSiteRole();

	public boolean isServiceProcessUser();

	/**
	 * DO NOT call this unless you really know what you're doing. To get IUser objects, use one of the Services.
	 *
	 * @return the underlying structures directly accessed in the database.
	 */
	public Object getStructuralObject();

	public boolean isHidden();

	public boolean isReadOnly();

	public String getQualifiedName();
}
