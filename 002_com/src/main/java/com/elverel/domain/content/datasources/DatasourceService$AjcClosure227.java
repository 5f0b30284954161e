/*
 * Replays a captured call to getByProjectIdParentWorkbookIdAndHiddenName_aroundBody226 when around
 * advice proceeds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure227
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure227( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0]; slots 1 and 2 are two separate ints, each unboxed in
        // order, so swapping them in the stored array would silently swap the body's arguments.
        return DatasourceService.getByProjectIdParentWorkbookIdAndHiddenName_aroundBody226(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
