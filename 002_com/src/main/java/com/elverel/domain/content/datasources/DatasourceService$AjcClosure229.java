/*
 * Replays a captured call to getByProjectIdParentWorkbookIdAndHiddenName_aroundBody228 for around
 * advice, using the stored state alone.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure229
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure229( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver, two unboxed ints, a string and the join point are read from slots 0 to 4;
        // because both ints share a type, swapping them raises no error.
        return DatasourceService.getByProjectIdParentWorkbookIdAndHiddenName_aroundBody228(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            Conversions.intValue( state[ 2 ] ),
            (java.lang.String) state[ 3 ],
            (JoinPoint) state[ 4 ] );
    }
}
