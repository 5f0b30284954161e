/*
 * Replays a captured call to getAllTdsLuids_aroundBody256 for around advice, reading the receiver,
 * the int and the join point from the stored state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure257
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure257( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The coerced parameter is not read, so the arguments passed to proceed have no effect on
        // this call.
        return DatasourceService.getAllTdsLuids_aroundBody256(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (JoinPoint) state[ 2 ] );
    }
}
