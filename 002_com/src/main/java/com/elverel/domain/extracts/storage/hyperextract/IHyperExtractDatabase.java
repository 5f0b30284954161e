/*
 * Extract database that also gives access to the underlying hyper database it represents.
 */
package com.elverel.domain.extracts.storage.hyperextract;

import com.elverel.domain.extracts.storage.IExtractDatabase;
import com.elverel.domain.hyper.IHyperDatabase;

public interface IHyperExtractDatabase extends IExtractDatabase {

    IHyperDatabase getHyperDatabase();

}
