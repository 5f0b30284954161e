/*
 * Captures the arguments of handleColumnModifications so the transaction aspect can run
 * handleColumnModificationsAround inside its transaction.
 */
package com.elverel.domain.export;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure13 extends AroundClosure {
    public Importer$AjcClosure13(Object[] args) {
        super(args);
    }

    /**
     * Indexes 1 to 4 follow the array built in handleColumnModifications.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        Importer.handleColumnModificationsAround((Importer)args[0], (Config)state[1], (IImportHelper)state[2], (ImportJob)state[3], (String)state[4]);
        return null;
    }
}
