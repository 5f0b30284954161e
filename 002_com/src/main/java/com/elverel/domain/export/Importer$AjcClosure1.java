/*
 * Holds the arguments of performV1ImportInTransaction for the transaction aspect and, when run,
 * calls performV1ImportInTransactionAround with them inside the transaction.
 */
package com.elverel.domain.export;

import com.elverel.domain.site.ISite;
import com.elverel.sos.Type;

import java.io.File;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure1 extends AroundClosure {
    public Importer$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * The Importer comes from run's argument and the rest from captured state indexes 1 to 7, with
     * both booleans unboxed.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        Importer.performV1ImportInTransactionAround((Importer) args[0], (Type) state[1], (ISite) state[2], (String) state[3],
                                           Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (File) state[6], (String) state[7]);
        return null;
    }
}
