/*
 * Holds the captured state of a call to findByProjectIdAndName_aroundBody206 and replays the call
 * through run when around advice proceeds.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure207
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure207( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Every argument, the receiver included, comes from state, so the coerced array passed to
        // proceed is ignored; Conversions.intValue unboxes slot 2 to an int.
        return DatasourceService.findByProjectIdAndName_aroundBody206(
            (DatasourceService) state[ 0 ],
            (IAuthenticatedUser) state[ 1 ],
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
