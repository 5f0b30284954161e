/*
 * Holds one intercepted syncMetadata call so that an around advice can resume the original method
 * body by calling run.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure69 extends AroundClosure
{

    public PublishedConnectionRevisionService$AjcClosure69(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = (Object[])state;
        // Every value, the service in slot 0 included, is read from the array stored at
        // construction, so the array passed to run has no effect on the result.
        return PublishedConnectionRevisionService.syncMetadata_aroundBody68((PublishedConnectionRevisionService)closureState[0], (IAuthenticatedUser)closureState[1], (UUID)closureState[2], (UUID)closureState[3], (JoinPoint)closureState[4]);
    }
}
