/*
 * Replays a captured call to getByProjectIdParentWorkbookIdAndName_aroundBody232 for around
 * advice, reading every argument from the stored state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure233
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure233( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Coerced is not used; slot 0 is the receiver, slots 1 and 2 are ints, slot 3 is the
        // string and slot 4 is the join point.
        return DatasourceService.getByProjectIdParentWorkbookIdAndName_aroundBody232(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
