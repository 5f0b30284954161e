/*
 * Adapts the import body to an AspectJ AroundClosure so the Spring transaction advice can run it.
 * run reads the instance from args[0], supplied when the advice proceeds, and reads the other
 * seven values from captured state slots 1 to 7, which must match the layout filled in
 * RevisionType.
 */
package com.elverel.domain.content.sos;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ImportWithSiteContextBodyClosure extends AroundClosure {
    public ImportWithSiteContextBodyClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.importWithSiteContextBody(
            (RevisionType) args[0],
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
