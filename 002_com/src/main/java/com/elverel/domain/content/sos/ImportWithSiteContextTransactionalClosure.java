/*
 * Adapts the transactional import step to an AspectJ AroundClosure for the transaction logger
 * aspect. run reads all eight state slots, including the instance at slot 0, and calls
 * RevisionType.importWithSiteContextTransactional; slot 6 holds the boxed continue flag, which
 * Conversions.booleanValue unboxes.
 */
package com.elverel.domain.content.sos;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ImportWithSiteContextTransactionalClosure extends AroundClosure {
    public ImportWithSiteContextTransactionalClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.importWithSiteContextTransactional(
            (RevisionType) state[0],
            (ISosSiteContext) state[1],
            (IAccess) state[2],
            (String) state[3],
            (File) state[4],
            (IAccess.ItemType) state[5],
            Conversions.booleanValue(state[6]),
            (JoinPoint) state[7]
        );
    }
}
