/*
 * Contract for applying a selection to a worksheet view and returning the resulting state.
 */
package com.elverel.model.vizql.service.selection;

public interface ISelectService {
    public SelectResponse select(SelectParams params)
            throws Exception;
}
