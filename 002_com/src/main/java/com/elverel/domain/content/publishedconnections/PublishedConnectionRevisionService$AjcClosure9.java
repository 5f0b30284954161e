/*
 * Holds one intercepted getInflightRevisionLuidOwnedByActor call so that an around advice can
 * resume the original method body by calling run.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure9 extends AroundClosure
{

    public PublishedConnectionRevisionService$AjcClosure9(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = (Object[])state;
        // The stored array has four slots, holding the service, the user, a single UUID and the
        // join point, and the array passed to run is not read.
        return PublishedConnectionRevisionService.getInflightRevisionLuidOwnedByActor_aroundBody8((PublishedConnectionRevisionService)closureState[0], (IAuthenticatedUser)closureState[1], (UUID)closureState[2], (JoinPoint)closureState[3]);
    }
}
