/*
 * An import result that carries only what AbstractResult provides, typed as IImportResult.
 */
package com.elverel.domain.export;

public class ImportResult extends AbstractResult implements IImportResult {
}
