/*
 * Closure handed to the long-running transaction logger; when it proceeds, run unpacks the
 * captured arguments and calls findEmbeddedAndAssetKeyWithTransaction, so logging wraps the
 * transaction, which wraps the lookup.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceEmbeddedAndAssetKeyProvider$AjcClosure3 extends AroundClosure {
    public Object run(Object[] args) {
        
        
        Object[] state = super.state; 
        DatasourceEmbeddedAndAssetKeyProvider provider = (DatasourceEmbeddedAndAssetKeyProvider) state[0];
        IAuthenticatedUser processUser = (IAuthenticatedUser) state[1];
        // The id was boxed into state as an Integer and is unboxed here back to an int.
        int id = Conversions.intValue(state[2]);
        JoinPoint joinPoint = (JoinPoint) state[3];

        Object ret = DatasourceEmbeddedAndAssetKeyProvider.findEmbeddedAndAssetKeyWithTransaction(provider, processUser, id, joinPoint);
        return ret;
    }
    
    public DatasourceEmbeddedAndAssetKeyProvider$AjcClosure3(Object[] args) {
        super(args);
        
    }
}
