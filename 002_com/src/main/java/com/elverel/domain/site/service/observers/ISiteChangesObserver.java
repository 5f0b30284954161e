package com.elverel.domain.site.service.observers;

import com.elverel.domain.observers.IObserver;

/**
 * Is told about changes of sites.
 */
public interface ISiteChangesObserver extends IObserver<ISiteChangeMetadata> {
}
