/*
 * Describes the data-fetcher database account as an IRepositoryUser: it supplies the configuration
 * keys under which that account's username and password are looked up, and reports no
 * elevated-privilege preference and no default role memberships.
 */
package com.elverel.recommendations.database;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.service.repository.user.IRepositoryUser;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DataFetcherRepositoryUser implements IRepositoryUser {

	@VisibleForTesting
	public static final String DATAFETCHER_USERNAME = "datafetcheruser1";
	
	@VisibleForTesting
    public static final String DATAFETCHER_USERNAME_KEY = "augmented.jdbc.datafetcher.username";
	
	@VisibleForTesting
    public static final String DATAFETCHER_PASSWORD_KEY = "augmented.jdbc.datafetcher.password";
	
	
	@Override
	public String getUsernameKey() {
		return DATAFETCHER_USERNAME_KEY;
	}

	@Override
	public String getPasswordKey() {
		return DATAFETCHER_PASSWORD_KEY;
	}

	/**
	 * Returns the username key, not the resolved username, so log lines that print name() show the
	 * property key.
	 */
	@Override
	public String name(){
		return getUsernameKey();
	}

	public Optional<Boolean> needsElevatedPrivileges() {
		return Optional.empty();
	}

	public List<IRepositoryUser> defaultRoleMemberships() {
		return Collections.emptyList();
	}

}
