package com.elverel.domain.user;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The name sets drop duplicates, so each user appears at most once in each category.
 */
public class DeleteUsersFromCsvResult {

	// total number of lines in the file
	public int processedLineCount = 0;

	// number of lines that had errors & were not processed
	public int skippedLineCount = 0;

	// total number of users successfully deleted
	public int deletedUsers = 0;

	// unknown users that could not be found
	public Set<String> unknownUsers = Sets.newHashSet();

	// users owning content that cannot be deleted
	public Set<String> contentOwningUsers = Sets.newHashSet();

	// users owning content who stay licensed because the All Users group grants a site role at sign in
	public Set<String> contentOwningUsersWithAllUsersSetToLUL = Sets.newHashSet();

	// users cannot be found/deleted for some other reason
	public Set<String> errorUsers = Sets.newHashSet();
}
