/*
 * Carries readyForExport's helper and arguments into the transaction advice, and calls
 * doReadyForExport when the advice runs it.
 */
package com.elverel.domain.export;

import java.io.File;

import org.aspectj.runtime.internal.AroundClosure;

/** AspectJ closure for readyForExport method. */
public class ReadyForExportClosure extends AroundClosure {
    public ReadyForExportClosure(Object[] args) {
        super(args);
    }

    /**
     * The helper comes from the arguments passed at run time. The schema, item info and repository
     * file come from the state captured at construction, at indices 1 to 3.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        return DatasourceWithExtractsRepositoryHelper.doReadyForExport(
                (DatasourceWithExtractsRepositoryHelper) args[0],
                (String) state[1],
                (RepoItemInfo) state[2],
                (File) state[3]);
    }
}
