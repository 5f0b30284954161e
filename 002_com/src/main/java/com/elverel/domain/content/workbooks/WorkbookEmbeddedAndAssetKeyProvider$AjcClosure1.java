/*
 * Wraps the innermost step of getEmbeddedAndAssetKey as an AspectJ around-closure, so the
 * transaction advice can run the real lookup when it proceeds.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookEmbeddedAndAssetKeyProvider$AjcClosure1 extends AroundClosure {

    public WorkbookEmbeddedAndAssetKeyProvider$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The provider is read from args[0], the object the advice proceeds with, while the user,
        // the boxed id and the join point come from the captured state.
        Object ret = WorkbookEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey_aroundBody0((WorkbookEmbeddedAndAssetKeyProvider) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return ret;
    }
}
