/*
 * Replays a captured call to getDatasourcesForInternalOperation_aroundBody246 when around advice
 * proceeds, rebuilding six arguments from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure247
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure247( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; the user and the Collection come from slots 1 and 2,
        // two ints are unboxed from slots 3 and 4 in order, and the join point comes last from
        // slot 5.
        return DatasourceService.getDatasourcesForInternalOperation_aroundBody246(
            (DatasourceService) coerced[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            (Collection) state[ 2 ],
            Conversions.intValue( state[ 3 ] ),
            Conversions.intValue( state[ 4 ] ),
            (JoinPoint) state[ 5 ] );
    }
}
