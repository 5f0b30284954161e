/*
 * Wraps the transaction step of getEmbeddedAndAssetKey as an AspectJ around-closure that the
 * transaction-logging advice proceeds into.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookEmbeddedAndAssetKeyProvider$AjcClosure3 extends AroundClosure {

    public WorkbookEmbeddedAndAssetKeyProvider$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Every argument comes from the captured state in the order the provider builds it, and
        // the boxed id in state[2] is unboxed back to int.
        Object ret = WorkbookEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey_aroundBody2((WorkbookEmbeddedAndAssetKeyProvider) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return ret;
    }
}
