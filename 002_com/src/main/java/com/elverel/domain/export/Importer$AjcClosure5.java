/*
 * Captures the import schema name so the transaction aspect can run disableTriggersAround inside
 * the transaction; run always returns null.
 */
package com.elverel.domain.export;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure5 extends AroundClosure {
    public Importer$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Importer.disableTriggersAround((Importer) args[0], (String) state[1]);
        return null;
    }
}
