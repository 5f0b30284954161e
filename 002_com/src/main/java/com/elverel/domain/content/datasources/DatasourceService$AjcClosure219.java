/*
 * Replays a captured call to findDatasourcesByExtractEncryptionState_aroundBody218 for around
 * advice, using only the state array that the constructor stored.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure219
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure219( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // All four arguments come from state, from the receiver in slot 0 to the join point in
        // slot 3; coerced is not read.
        return DatasourceService.findDatasourcesByExtractEncryptionState_aroundBody218(
            (DatasourceService) state[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (ExtractEncryptionState) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
