package com.elverel.domain.content.databases;

import com.elverel.domain.content.IContactableAsset;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Validation checks for an entity that can be interacted with by a contact.
 * */
public interface IContactableAuthChecker<T extends IContactableAsset> {
    /**
     * Checks the user against the asset and fails if the user is not authorized.
     */
    public void authorizeOrFail(IAuthenticatedUser user, T asset);
}
