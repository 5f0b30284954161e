/*
 * Replays a captured call to setDatasourceUpdatedAt_aroundBody252 for around advice, drawing every
 * argument from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure253
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure253( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The slots hold the receiver, the user, a boxed int, the Date and the join point; coerced
        // is ignored.
        DatasourceService.setDatasourceUpdatedAt_aroundBody252(
            (DatasourceService) state[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (Date) state[ 3 ],
            (JoinPoint) state[ 4 ] );
        // The body call passes no value on, so run returns null to satisfy its Object return type.
        return null;
    }
}
