/*
 * Holds the settings for implicit ALS training: whether to skip BM25 reweighting, the BM25 B and
 * K1 values, the factor count, the regularizer and the iteration count. A chained Builder fills
 * the values and build() copies them into a new instance. The package-private getters are what
 * ImplicitALSModel.fit reads.
 */
package com.elverel.recommendations.ml.matrix;

public class ImplicitALSParameters {
    /**
     * Boxed, unlike the other fields: if withSkipBM25Weighting is never called, this stays null
     * and getSkipBM25Weighting throws a NullPointerException while unboxing.
     */
    private Boolean m_skipBM25Weighting;
    private double m_bm25B;
    private double m_bm25K1;
    private int m_trainFactors;
    private double m_regularizer;
    private int m_iterations;

    public static class Builder {
        /**
         * Numeric fields that are never set default to zero in the built parameters.
         */
        private Boolean m_skipBM25Weighting;
        private double m_bm25B;
        private double m_bm25K1;
        private int m_trainFactors;
        private double m_regularizer;
        private int m_iterations;

        public Builder withSkipBM25Weighting(boolean skip) {
            this.m_skipBM25Weighting = skip;
            return this;
        }

        public Builder withBM25B(double b) {
            this.m_bm25B = b;
            return this;
        }

        public Builder withBM25K1(double k1) {
            this.m_bm25K1 = k1;
            return this;
        }

        public Builder withTrainingFactorsN(int n) {
            this.m_trainFactors = n;
            return this;
        }

        public Builder withRegularizer(double lambda) {
            this.m_regularizer = lambda;
            return this;
        }

        public Builder withIterations(int iterations) {
            this.m_iterations = iterations;
            return this;
        }

        /**
         * build() copies every field, so one builder can produce several independent parameter
         * objects.
         */
        public ImplicitALSParameters build() {
            ImplicitALSParameters parms = new ImplicitALSParameters();

            parms.m_skipBM25Weighting = this.m_skipBM25Weighting;
            parms.m_bm25B = this.m_bm25B;
            parms.m_bm25K1 = this.m_bm25K1;
            parms.m_trainFactors = this.m_trainFactors;
            parms.m_regularizer = this.m_regularizer;
            parms.m_iterations = this.m_iterations;

            return parms;
        }
    }

    boolean getSkipBM25Weighting() {
        return this.m_skipBM25Weighting;
    }

    double getBM25B() {
        return this.m_bm25B;
    }

    double getBM25K1() {
        return this.m_bm25K1;
    }

    /**
     * Sets the column count of both the user and item factor matrices, and the size of each
     * per-row linear system.
     */
    int getTrainFactorsN() {
        return this.m_trainFactors;
    }

    /**
     * Added along the diagonal of every per-row system before it is solved.
     */
    double getRegularizer() {
        return this.m_regularizer;
    }

    /**
     * Each iteration solves users and then items once; a value of zero leaves both factor matrices
     * at their small random starting values.
     */
    int getIterations() {
        return this.m_iterations;
    }
}
