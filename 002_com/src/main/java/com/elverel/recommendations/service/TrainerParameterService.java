/*
 * Spring component holding training settings read from properties. Each placeholder's text after
 * the colon is the default used when the property is absent. The settings cover table association
 * mining (frequency threshold, max set size, in-memory cap), ALS training (factor count,
 * regularizer, iterations) and BM25 weighting (skip flag, B, K1). The getters return the injected
 * values unchanged.
 */
package com.elverel.recommendations.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TrainerParameterService {
    /**
     * With no property set, the threshold is 0.01. Spring converts the property text to the
     * field's type, so a non-numeric value fails bean creation at startup.
     */
    @Value("${recommendations.table.association.frequency.threshold:0.01}")
    private double m_tableAssociationFrequencyThreshold;

    @Value("${recommendations.table.association.max.set.size:7}")
    private int m_tableAssociationMaxSetSize;

    @Value("${recommendations.table.association.max.associations.in.memory:500000}")
    private int m_tableAssociationMaxAssociationsInMemory;

    @Value("${recommendations.als.nfactors:10}")
    private int m_alsTrainNFactors;

    @Value("${recommendations.als.regularizer:0.01}")
    private double m_alsTrainRegularizer;

    @Value("${recommendations.als.iterations:100}")
    private int m_alsTrainIterations;

    /**
     * Defaults to false, so BM25 weighting applies unless the property is set to true.
     */
    @Value("${recommendations.bm25.skip:false}")
    private boolean m_skipBM25Weighting;

    @Value("${recommendations.bm25.B:0.8}")
    private double m_bm25B;

    /**
     * K1 defaults to 100 but is stored as a double, so fractional property values are accepted.
     */
    @Value("${recommendations.bm25.K1:100}")
    private double m_bm25K1;

    public double getTableAssociationFrequencyThreshold() {
        return m_tableAssociationFrequencyThreshold;
    }

    public int getTableAssociationMaxSetSize() {
        return m_tableAssociationMaxSetSize;
    }

    public int getTableAssociationMaxAssociationsInMemory() {
        return m_tableAssociationMaxAssociationsInMemory;
    }

    public int getALSTrainNFactors() {
        return m_alsTrainNFactors;
    }

    public double getALSTrainRegularizer() {
        return m_alsTrainRegularizer;
    }

    public int getALSTrainIterations() {
        return m_alsTrainIterations;
    }

    public boolean getSkipBM25Weighting() {
        return m_skipBM25Weighting;
    }

    public double getBM25B() {
        return m_bm25B;
    }

    public double getBM25K1() {
        return m_bm25K1;
    }
}
