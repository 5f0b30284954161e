/*
 * Captures the arguments of makeIdColumnsCollisionProof so the transaction aspect can run
 * makeIdColumnsCollisionProofAround inside the transaction.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableType;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure11 extends AroundClosure {
    public Importer$AjcClosure11(Object[] args) {
        super(args);
    }

    /**
     * State index 1 is the exportable type and index 2 the schema name.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        Importer.makeIdColumnsCollisionProofAround((Importer)args[0], (ExportableType)state[1], (String)state[2]);
        return null;
    }
}
