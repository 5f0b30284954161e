/*
 * Captures the arguments of performImportWithSiteContextInTransaction so the transaction aspect
 * can run performImportWithSiteContextInTransactionAround inside the transaction.
 */
package com.elverel.domain.export;

import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure3 extends AroundClosure
{
    public Importer$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args)
    {
        // Unlike Importer$AjcClosure1, the continue flag sits at index 4 and isVirtual at index 7,
        // after the file and id; both are unboxed.
        Object[] state = super.state;
        Importer.performImportWithSiteContextInTransactionAround((Importer) args[0],
                (Type)state[1], (ISosSiteContext) state[2], (String) state[3],
                Conversions.booleanValue(state[4]), (File) state[5], (String) state[6], Conversions.booleanValue(state[7]));
        return null;
    }
}
