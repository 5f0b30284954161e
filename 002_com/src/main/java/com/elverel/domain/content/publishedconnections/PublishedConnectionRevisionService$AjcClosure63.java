/*
 * Holds one intercepted updateColumns call so that an around advice can resume the original method
 * body by calling run.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure63 extends AroundClosure
{

    /**
     * The array is kept in the inherited state field, which run reads back.
     */
    public PublishedConnectionRevisionService$AjcClosure63(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = (Object[])state;
        // The service comes from run's own args[0], while the user, two UUIDs, the column
        // collection and the join point come from stored slots 1 to 5.
        return PublishedConnectionRevisionService.updateColumns_aroundBody62((PublishedConnectionRevisionService)args[0], (IAuthenticatedUser)closureState[1], (UUID)closureState[2], (UUID)closureState[3], (Collection)closureState[4], (JoinPoint)closureState[5]);
    }
}
