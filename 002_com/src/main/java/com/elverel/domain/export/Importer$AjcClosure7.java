/*
 * Captures the arguments of importRows so the transaction aspect can run importRowsAround inside
 * the transaction set up for importRows.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.search.IPendingItemsTracker;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("rawtypes")
public class Importer$AjcClosure7 extends AroundClosure {
    public Importer$AjcClosure7(Object[] args) {
        super(args);
    }

    /**
     * The tracker and helper sit at state indexes 1 and 2, and the production and import schema
     * names at 3 and 4.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        Importer.importRowsAround((Importer)args[0], (IPendingItemsTracker)state[1], (IImportHelper)state[2], (String)state[3], (String)state[4], (ExportableType)state[5]);
        return null;
    }
}
