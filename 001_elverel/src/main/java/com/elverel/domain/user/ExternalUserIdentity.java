/*
 * A UserIdentity that also carries an external auth user id. The id is held in a final field
 * beside the provider, domain and user name passed to the superclass, and toString prints all four
 * in brackets.
 */
package com.elverel.domain.user;

public class ExternalUserIdentity extends UserIdentity {

	private final String m_authUserId;

	public ExternalUserIdentity(final String idProvider, final String domain,
			final String userName, final String authUserId) {
		super(idProvider, domain, userName);
		m_authUserId = authUserId;
	}

	public String getAuthUserId() {
		return m_authUserId;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append("[").append("idProvider=")
				.append(getIdProvider()).append(", domain=").append(getDomain())
				.append(", userName=").append(getUserName()).append(", authUserId=")
				.append(getAuthUserId()).append("]").toString();
	}

}
