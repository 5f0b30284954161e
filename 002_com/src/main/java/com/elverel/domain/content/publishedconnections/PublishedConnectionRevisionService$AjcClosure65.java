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

public class PublishedConnectionRevisionService$AjcClosure65 extends AroundClosure
{

    public PublishedConnectionRevisionService$AjcClosure65(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = (Object[])state;
        // All six values, from the service in slot 0 to the join point in slot 5, are read from
        // the array stored at construction, so the array handed to run is not read.
        return PublishedConnectionRevisionService.updateColumns_aroundBody64((PublishedConnectionRevisionService)closureState[0], (IAuthenticatedUser)closureState[1], (UUID)closureState[2], (UUID)closureState[3], (Collection)closureState[4], (JoinPoint)closureState[5]);
    }
}
