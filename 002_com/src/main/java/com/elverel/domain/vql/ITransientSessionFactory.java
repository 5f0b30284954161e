/*
 * Declares a factory that returns an ITransientSessionHandle, built from a site id, from a user
 * with or without a locale string, or from an authenticated user.
 */
package com.elverel.domain.vql;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.function.BiFunction;

public interface ITransientSessionFactory
{

    ITransientSessionHandle create(int siteId);

    ITransientSessionHandle create(IUser user, String locale);

    ITransientSessionHandle create(IUser user);

    ITransientSessionHandle create(IAuthenticatedUser authenticatedUser);

    /**
     * The BiFunction takes the authenticated user and the locale string and yields an IWorkbook;
     * when it is called is left to the implementation.
     */
    ITransientSessionHandle createInTransaction(IAuthenticatedUser authenticatedUser , String locale , BiFunction<IAuthenticatedUser , String, IWorkbook> loadWorkbook  );

}
