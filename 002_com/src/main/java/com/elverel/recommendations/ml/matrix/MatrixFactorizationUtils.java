/*
 * Builds matrices for factorization: a uniformly random dense matrix scaled to a chosen range, and
 * a BM25-weighted copy of a sparse user-item matrix. bm25Weight makes two passes over the nonzero
 * entries. The first gathers per-row counts and per-column sums, and the second writes reweighted
 * values into an empty matrix of the same shape.
 */
package com.elverel.recommendations.ml.matrix;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DefaultRealMatrixChangingVisitor;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.mahout.math.MatrixSlice;
import org.apache.mahout.math.SparseRowMatrix;
import org.apache.mahout.math.Vector;

public class MatrixFactorizationUtils {
    public static RealMatrix randomRealMatrix(int rows, int cols, double scale) {
        RealMatrix mat = MatrixUtils.createRealMatrix(rows, cols);
        mat.walkInOptimizedOrder(new DefaultRealMatrixChangingVisitor() {
           @Override
           public double visit(int row, int column, double value) {
               // Each entry is drawn from [0, 1). Scaling happens afterwards, so entries end up in
               // [0, scale).
               return Math.random();
           }
        });
        return mat.scalarMultiply(scale);
    }
    // Applies BM25 weighting to the user-item matrix, keeping its label bindings.
    static SparseRowMatrix bm25Weight(SparseRowMatrix data, double b, double k1) {
        RealVector distinctItemsPerUser = new ArrayRealVector(data.numRows());
        RealVector itemViewSum = new ArrayRealVector(data.numCols());

        for (MatrixSlice row : data) {
            for (Vector.Element element : row.nonZeroes()) {
                // Counts nonzero entries per row, while the next line sums the entry values per
                // column.
                distinctItemsPerUser.addToEntry(row.index(), 1.0);
                itemViewSum.addToEntry(element.index(), element.get());
            }
        }
        // For example, with 10 columns, a row holding 4 nonzeros gets ln(10/5) ≈ 0.693.
        RealVector idf = distinctItemsPerUser.map(v -> Math.log(data.numCols()/(1.0 + v)));
        double averageLength = itemViewSum.getL1Norm() / itemViewSum.getDimension();
        // Each column's norm is 1 - b + b * columnSum / averageColumnSum, so b = 0 turns the
        // column-total scaling off.
        RealVector lengthNorm = itemViewSum.mapMultiply(b / averageLength).mapAdd(1.0 - b);

        SparseRowMatrix mat = (SparseRowMatrix)data.like();
        for (MatrixSlice row : data) {
            for (Vector.Element element : row.nonZeroes()) {
                double x = element.get();
                int i = row.index();
                int j = element.index();
                // The saturating term rises toward k1 + 1 as x grows; with k1 = 1.2, norm = 1 and
                // x = 3 it gives 6.6/4.2 ≈ 1.571 before the row's idf multiplies it.
                mat.set(i, j, x * (k1 + 1.0) / (k1 * lengthNorm.getEntry(j) + x) * idf.getEntry(i));
            }
        }
        // Copies the input's labels so that rows and columns of the result resolve to the same
        // ids.
        mat.setRowLabelBindings(data.getRowLabelBindings());
        mat.setColumnLabelBindings(data.getColumnLabelBindings());
        return mat;
    }
}
