package com.elverel.model.vizql.exception.offlineview;

import com.elverel.domain.exceptions.DomainException;

/**
 * Thrown when offline mode has been disabled.
 */
public class OfflineModeDisabledException extends DomainException
{
    
}
