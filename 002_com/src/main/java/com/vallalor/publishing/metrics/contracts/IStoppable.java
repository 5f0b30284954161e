package com.vallalor.publishing.metrics.contracts;

/**
 * A running timer of an {@link IMetric}.
 */
public interface IStoppable {

    void stop();
}
