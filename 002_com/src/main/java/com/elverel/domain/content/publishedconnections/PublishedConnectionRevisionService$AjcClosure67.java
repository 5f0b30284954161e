/*
 * Holds one intercepted syncMetadata call so that an around advice can resume the original method
 * body by calling run.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure67 extends AroundClosure
{

    public PublishedConnectionRevisionService$AjcClosure67(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = (Object[])state;
        // The service comes from run's own args[0], while the user, both UUIDs and the join point
        // come from stored slots 1 to 4, so slot 0 of the state is not read.
        return PublishedConnectionRevisionService.syncMetadata_aroundBody66((PublishedConnectionRevisionService)args[0], (IAuthenticatedUser)closureState[1], (UUID)closureState[2], (UUID)closureState[3], (JoinPoint)closureState[4]);
    }
}
