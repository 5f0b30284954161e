/*
 * An AspectJ around-closure for getDatasourceEntityByRepositoryUrl. It holds the captured
 * arguments in state so that advice can resume the original body through run.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure51 extends AroundClosure {
    public DatasourceService$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to DatasourceService and passed as the body's first two
        // parameters. Conversions.intValue unboxes slot 3 into the primitive int the body expects.
        return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody50((DatasourceService) state[0], (DatasourceService) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
