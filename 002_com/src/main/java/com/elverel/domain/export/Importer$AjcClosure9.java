/*
 * Captures the arguments of makeIdsImportable so the transaction aspect can run
 * makeIdsImportableAround and pass its id mapping back as the result.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableType;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure9 extends AroundClosure {
    public Importer$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return Importer.makeIdsImportableAround((Importer)args[0], (ExportableType)state[1], (String)state[2], (String)state[3]);
    }
}
