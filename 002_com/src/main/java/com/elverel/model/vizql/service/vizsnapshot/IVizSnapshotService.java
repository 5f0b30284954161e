/*
 * Declares creating a viz snapshot from sheet parameters, which returns an int id, and applying a
 * snapshot by such an id.
 */
package com.elverel.model.vizql.service.vizsnapshot;

import com.elverel.model.vizql.service.session.SheetParams;
import com.elverel.model.vizql.session.VizqlParams;

public interface IVizSnapshotService {
    int createVizSnapshot(SheetParams sheetParams) throws Exception;
    
    void applyVizSnapshot(VizqlParams applyVizSnapshotParams, int vizSnapshotId) throws Exception;
}
