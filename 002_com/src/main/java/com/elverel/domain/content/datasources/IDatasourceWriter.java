/*
 * Declares one operation that takes an authenticated user, a source file and a destination file,
 * and returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

public interface IDatasourceWriter
{
    public void prepareAndWriteDomFromTds(final IAuthenticatedUser authUser, final File tdsFile, final File domFile);
}
