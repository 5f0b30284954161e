/*
 * Replays a captured call to getDatasourcesForInternalOperation_aroundBody248 for around advice,
 * reading all six arguments from the stored state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure249
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure249( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The slot order is receiver, user, Collection, int, int and join point; the two ints
        // share a type, so swapping their order would go unnoticed.
        return DatasourceService.getDatasourcesForInternalOperation_aroundBody248(
            (DatasourceService) state[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            (Collection) state[ 2 ],
            Conversions.intValue( state[ 3 ] ),
            Conversions.intValue( state[ 4 ] ),
            (JoinPoint) state[ 5 ] );
    }
}
