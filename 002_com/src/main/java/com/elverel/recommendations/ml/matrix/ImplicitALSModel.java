package com.elverel.recommendations.ml.matrix;

import com.elverel.instrumentation.Instrumented;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.mahout.math.MatrixSlice;
import org.apache.mahout.math.SparseRowMatrix;
import org.apache.mahout.math.Vector;
import org.eclipse.collections.impl.map.mutable.primitive.IntDoubleHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ImplicitALSModel uses Alternating Least Squares matrix factorization to factorize
 * a user-item implicit feedback matrix into user and item factor matrices, which
 * are used to compute item recommendations for users.
 */
public class ImplicitALSModel {
    private ImplicitALSParameters m_parameters;

    public ImplicitALSModel(ImplicitALSParameters parameters) {
        this.m_parameters = parameters;
    }

    /**
     * Both factor getters return null until fit() has run.
     */
    RealMatrix getUserFactors() {
        return this.m_userFactors;
    }

    RealMatrix getItemFactors() {
        return this.m_itemFactors;
    }

    @Instrumented("service.recommendations.implicitALSModel.fit")
    public void fit(final UserItemDataset trainingDataset) {
        LOGGER.debug("Training parameters {f=" + this.m_parameters.getTrainFactorsN() + ", " +
            "lambda=" + this.m_parameters.getRegularizer() + ", " +
            "tau=" + this.m_parameters.getIterations() + "}");

        if (this.m_parameters.getSkipBM25Weighting()) {
            LOGGER.debug("Disabled reweighting.");
        } else {
            LOGGER.debug("Reweighting parameters {B=" + this.m_parameters.getBM25B() + ", " +
                "K1=" + this.m_parameters.getBM25K1() + "}");
        }

        // The confidence matrix is the user-item matrix, optionally reweighted with BM25.
        SparseRowMatrix userItemC = this.m_parameters.getSkipBM25Weighting() ?
            trainingDataset.getDataMatrix() :
            MatrixFactorizationUtils.bm25Weight(trainingDataset.getDataMatrix(),
                this.m_parameters.getBM25B(),
                this.m_parameters.getBM25K1());

        // Bindings map each row or column label to its matrix index. Predictions and the id lists
        // depend on them.
        this.m_userBindings = userItemC.getRowLabelBindings();
        this.m_itemBindings = userItemC.getColumnLabelBindings();

        // Initialize the user and item factor matrices with random values
        this.m_userFactors =
            MatrixFactorizationUtils.randomRealMatrix(userItemC.numRows(),
                this.m_parameters.getTrainFactorsN(),
                RANDOM_INITIALIZATION_SCALE);
        // Random rather than zero starting values are needed: with all-zero item factors every
        // right-hand side is 0, and both factor matrices would stay zero.
        this.m_itemFactors =
            MatrixFactorizationUtils.randomRealMatrix(userItemC.numCols(),
                this.m_parameters.getTrainFactorsN(),
                RANDOM_INITIALIZATION_SCALE);

        // Create a reverse view mapping each item to the users that connect to it
        SparseRowMatrix itemUserC = new SparseRowMatrix(userItemC.numCols(), userItemC.numRows());
        // Copying user row u into column u makes row i of itemUserC hold item i's confidences from
        // every user.
        for (MatrixSlice row : userItemC) {
            itemUserC.assignColumn(row.index(), row.vector());
        }

        // Users are solved with items fixed, then items with the new user factors. With zero
        // iterations the factors stay random.
        for (int iteration = 0; iteration < this.m_parameters.getIterations(); iteration++) {
            leastSquaresSolver(userItemC, this.m_userFactors, this.m_itemFactors);
            leastSquaresSolver(itemUserC, this.m_itemFactors, this.m_userFactors);
        }
        LOGGER.debug("Finished training on tau=" + this.m_parameters.getIterations() + " ALS iterations.");
    }

    /**
     * Both ids must appear in the training data, since each binding lookup is unboxed to an int.
     */
    public double predict(Integer userId, String itemId) {
        return m_userFactors.getRowVector(m_userBindings.get(userId.toString()))
            .dotProduct(m_itemFactors.getRowVector(m_itemBindings.get(itemId)));
    }

    /**
     * Labels are stored as strings and parsed back. List position i matches row i of
     * getUserFactors().
     */
    public List<Integer> getUserIds() {
        return idMapToList(this.m_userBindings).stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    public List<String> getItemIds() {
        return idMapToList(this.m_itemBindings);
    }

    /**
     * Solves for each row x_u of matX while holding matY fixed:
     *
     *     (Y^T Y + Y^T (C_u - I) Y + lambda I) x_u = Y^T C_u p_u
     *
     * where C_u holds the non-zero entries of row u of matC as confidences and
     * p_u is 1 for each of those entries. The system is solved with an LU
     * decomposition rather than by inverting the left-hand side.
     */
    private void leastSquaresSolver(SparseRowMatrix matC, RealMatrix matX, RealMatrix matY) {
        int nfactors = matX.getColumnDimension();
        // Y^T Y is shared by all rows, so it is computed once per pass. Each row only adds terms
        // for its non-zero entries, so cost grows with non-zeros rather than with all items.
        RealMatrix yty = matY.transpose().multiply(matY);

        for (MatrixSlice row : matC) {
            RealMatrix matA = yty.add(MatrixUtils.createRealIdentityMatrix(nfactors)
                .scalarMultiply(this.m_parameters.getRegularizer()));
            RealVector b = new ArrayRealVector(nfactors);

            // Each non-zero entry has preference 1 and its value as confidence
            for (Vector.Element element : row.nonZeroes()) {
                double confidence = element.get();
                RealVector fact = new ArrayRealVector(matY.getRow(element.index()));
                // A confidence of 1 adds nothing to matA and only adds the factor row to b. Zero
                // entries implicitly have confidence 1 and preference 0, so they need no term.
                matA = matA.add(fact.outerProduct(fact).scalarMultiply(confidence - 1.0));
                b = b.add(fact.mapMultiply(confidence));
            }

            // With a positive regularizer and confidences of at least 1, matA is positive definite
            // and the LU solve succeeds. Otherwise it can throw SingularMatrixException.
            DecompositionSolver solver = new LUDecomposition(matA).getSolver();
            RealVector solution = solver.solve(b);
            matX.setRowVector(row.index(), solution);
        }
    }

    /**
     * Sorting by index makes list position equal matrix row or column.
     */
    private <IDType> List<IDType> idMapToList(Map<IDType, Integer> idToInd) {
        return idToInd.entrySet().stream()
            .sorted((i, j) -> Integer.compare(i.getValue(), j.getValue()))
            .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * Scores are dot products of this user's factor row with every other user's row; the user
     * itself is excluded. An unknown userId fails on the unboxed binding lookup.
     */
    public IntDoubleHashMap getUserSimilarityScores(int userId) {
        RealMatrix userIdRowTranspose = m_userFactors.getRowMatrix(m_userBindings.get(Integer.toString(userId))).transpose();
        RealMatrix userSimilarityCol = m_userFactors.multiply(userIdRowTranspose);
        IntDoubleHashMap userSimilarityScores = new IntDoubleHashMap();
        m_userBindings.forEach((k, v) -> {
                if (!k.equals(Integer.toString(userId))) {
                    userSimilarityScores.put(Integer.parseInt(k), userSimilarityCol.getEntry(v, 0));
                }
            }
        );
        return userSimilarityScores;
    }

    public double getUserFactorsFrobeniusNorm() {
        return this.m_userFactors.getFrobeniusNorm();
    }

    private RealMatrix m_userFactors;
    private RealMatrix m_itemFactors;

    private Map<String,Integer> m_userBindings;
    private Map<String,Integer> m_itemBindings;

    private static final double RANDOM_INITIALIZATION_SCALE = 0.01;

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplicitALSModel.class);

}
