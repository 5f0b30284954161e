/*
 * Declares one no-argument, void operation for checking extract integrity.
 */
package com.elverel.domain.extracts;

public interface IExtractIntegrityCheckService {
    void integrityCheckExtract();
}
