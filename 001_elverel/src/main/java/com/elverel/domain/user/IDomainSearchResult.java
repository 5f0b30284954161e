/*
 * Per-domain search row with names, user count and group count.
 */
package com.elverel.domain.user;

public interface IDomainSearchResult {
	int getId();

	String getName();

	String getShortName();

	int getUserCount();

	int getGroupCount();
}
