package com.elverel.domain.content.databases;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Implement this interface to make a canonicalization change.
 * <p>
 * Your implementation should define the following:
 * <ol>
 * <li> ChangeType, which can be one of the following:
 *      {@link IDatabaseService.CanonicalizationChangeType}.
 * <li> Setting for the change.
 * <li> An implementation of {@link ICanonicalizationChange#recanonicalizeAllExistingRecords(IAuthenticatedUser)}
 *      that recanonicalizes all existing records.
 * </ol>
 */
public interface ICanonicalizationChange {

    /**
     * Page size for batching when re-canonicalizing stored data
     */
    static final int PAGE_SIZE = 1000;

    /**
     * Return the ChangeType of this change.
     * @return the ChangeType of this change.
     */
    public IDatabaseService.CanonicalizationChangeType getChangeType();

    /**
     * Return the setting for this change.
     * @return the setting for this change.
     */
    public GlobalSetting.Setting getSetting();

    /**
     * Recanonicalize all existing DB records.  This is where the actual functionality
     * describing the canonicalization should occur.
     * @param user The user doing the re-canonicalization
     */
    public void recanonicalizeAllExistingRecords(IAuthenticatedUser user);
}
