/*
 * Narrows the generic IObserver to extract changes, with notify taking one IExtractChangeMetadata.
 */
package com.elverel.domain.content.extracts.observers;

import com.elverel.domain.content.extracts.metadata.IExtractChangeMetadata;
import com.elverel.domain.observers.IObserver;

public interface IExtractChangeObserver extends IObserver<IExtractChangeMetadata> {
    void notify(IExtractChangeMetadata change);
}
