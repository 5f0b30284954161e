/*
 * Registered as a Spring component implementing the trainer interface, so every call to trainSite
 * gets an UnsupportedOperationException rather than a silent no-op.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import org.springframework.stereotype.Component;

/**
 * Placeholder trainer service that does not support training.
 */
@Component
public class NoopTrainerService implements IRecommendationsTrainerService {
    @Override
    public void trainSite(IRemoteSite site) {
        throw new UnsupportedOperationException("Trainer service is not defined.");
    }
}
