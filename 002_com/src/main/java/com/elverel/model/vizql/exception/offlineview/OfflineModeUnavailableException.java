package com.elverel.model.vizql.exception.offlineview;

import com.elverel.domain.exceptions.DomainException;

/**
 * Thrown when offline mode is unavailable.
 */
public class OfflineModeUnavailableException extends DomainException
{
    
}
