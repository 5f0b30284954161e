package com.elverel.domain.user;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.user.auth.Credential;

import java.util.Iterator;
import java.util.Properties;

/**
 * Interface for authentication providers.
 *
 */
public interface IIdentityProvider {

	/**
	 * getIdentity returns a UserIdentity, whose constructor takes an idProvider, a domain and a
	 * user name.
	 */
	public abstract String getProviderIdentifier();

	/**
	 * Configuration arrives as a flat Properties map. No checked exception is declared, so bad
	 * settings can surface only as unchecked exceptions or as later failures.
	 */
	public abstract void init(final Properties props);

	/**
	 * A quick sanity check on whether the prospective trusted ticket request can be fulfilled by this provider.
	 *
	 * @param personalIdentity the identifier the caller wants to make a ticket for.
	 * @return true if this identity provider is <i>likely</i> to be able to create a ticket.
	 *         (No guarantee)
	 */
	public abstract boolean claim(Credential personalIdentity);

	/**
	 * Use the given data to validate that an identity exists with this provider.
	 *
	 * @param userCred an identity in this provider that needs to be validated.
	 * @return the authenticated identity
	 * @throws LoginFailedException if the data cannot be validated or if the password does not match.
	 */
	public abstract UserIdentity getIdentity(Credential userCred) throws LoginFailedException;

	/**
	 * Note that all collection-like methods return iterators, so the iterated objects can be processed eagerly.
	 *
	 * @return a list of all domains that are managed by this provider
	 */
	public abstract Iterator<DomainInfo> getDomainIterator();

	/**
	 *
	 * @return the domains local to the given domain
	 */
	public abstract Iterator<DomainInfo> getDomains(final String localToDomain);

	/**
	 *
	 * @return a list of all user identities that are managed by this provider
	 */
	public abstract Iterator<UserIdentity> getUsers();

	/**
	 *
	 * @return the users local to the given domain
	 */
	public abstract Iterator<DomainInfo> getUsers(final String localToDomain);

	/**
	 *
	 * @return all known groups managed by this provider
	 */
	public abstract Iterator<UserIdentity> getGroups();

	/**
	 *
	 * @return all known groups local to this domain
	 */
	public abstract Iterator<DomainInfo> getGroups(final String localToDomain);

}
