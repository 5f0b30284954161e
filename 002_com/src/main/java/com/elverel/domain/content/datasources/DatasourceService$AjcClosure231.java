/*
 * Replays a captured call to getByProjectIdParentWorkbookIdAndName_aroundBody230 when around
 * advice proceeds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure231
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure231( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver comes from coerced[0], so proceed can redirect it; the two ints in slots 1
        // and 2 are unboxed in order, before the string and the join point.
        return DatasourceService.getByProjectIdParentWorkbookIdAndName_aroundBody230(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
