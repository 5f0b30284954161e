/*
 * Closure handed to the transaction aspect's around advice; when the advice proceeds, run unpacks
 * the captured lookup arguments and calls findEmbeddedAndAssetKey, so the lookup runs inside the
 * transaction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceEmbeddedAndAssetKeyProvider$AjcClosure1 extends AroundClosure {
    public Object run(Object[] args) {
        
        
        Object[] state = super.state; 
        // The provider comes from the arguments passed to run, while the user, id and join point
        // come from the captured state.
        DatasourceEmbeddedAndAssetKeyProvider provider = (DatasourceEmbeddedAndAssetKeyProvider) args[0];
        IAuthenticatedUser processUser = (IAuthenticatedUser) state[1];
        int id = Conversions.intValue(state[2]);
        JoinPoint joinPoint = (JoinPoint) state[3];

        Object ret = DatasourceEmbeddedAndAssetKeyProvider.findEmbeddedAndAssetKey(provider, processUser, id, joinPoint);
        return ret;
    }
    
    public DatasourceEmbeddedAndAssetKeyProvider$AjcClosure1(Object[] args) {
        super(args);
        
    }
}
