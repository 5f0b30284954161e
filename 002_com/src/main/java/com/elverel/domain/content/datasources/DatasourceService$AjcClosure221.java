/*
 * Replays a captured call to getDatasourceEntityByRepositoryUrl_aroundBody220 for around advice,
 * reading five values from the stored state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure221
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure221( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Slots 0 and 1 are both cast to DatasourceService and passed as the first two arguments;
        // the string, the unboxed int and the join point follow.
        return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody220(
            (DatasourceService) state[ 0 ],
            (DatasourceService) state[ 1 ],
            (java.lang.String) state[ 2 ],
            Conversions.intValue( state[ 3 ] ),
            (JoinPoint) state[ 4 ] );
    }
}
