/*
 * Replays a captured call to findByRepositoryUrl_aroundBody244 when around advice proceeds, using
 * five stored state slots.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure245
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure245( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // Two DatasourceService values from slots 0 and 1 come first, followed by the string, the
        // unboxed int and the join point; coerced is not used.
        return DatasourceService.findByRepositoryUrl_aroundBody244(
            (DatasourceService) state[ 0 ],
            (DatasourceService) state[ 1 ],
            (java.lang.String) state[ 2 ],
            Conversions.intValue( state[ 3 ] ),
            (JoinPoint) state[ 4 ] );
    }
}
