/*
 * Replays a captured call to findDatasourcesByExtractEncryptionState_aroundBody216 when around
 * advice proceeds, rebuilding its int and ExtractEncryptionState arguments from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure217
    extends AroundClosure
{
    
    public DatasourceService$AjcClosure217( Object[] state )
    {
        super( state );
    }
    
    
    public java.lang.Object run( java.lang.Object[] coerced )
    {
        java.lang.Object[] state = super.state;
        // The receiver is taken from coerced[0], so proceed may change it; slot 1 is unboxed to an
        // int and slot 2 is cast to ExtractEncryptionState.
        return DatasourceService.findDatasourcesByExtractEncryptionState_aroundBody216(
            (DatasourceService) coerced[ 0 ],
            Conversions.intValue( state[ 1 ] ),
            (ExtractEncryptionState) state[ 2 ],
            (JoinPoint) state[ 3 ] );
    }
}
