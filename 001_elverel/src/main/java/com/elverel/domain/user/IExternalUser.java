/*
 * Accessors for a user held outside the system, all returned as strings.
 */
package com.elverel.domain.user;

public interface IExternalUser {

	public abstract String getId();

	public abstract String getName();

	public abstract String getDisplayName();

	public abstract String getEmail();

	public abstract String getDomain();

}
