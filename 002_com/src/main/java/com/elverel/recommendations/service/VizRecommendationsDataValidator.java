package com.elverel.recommendations.service;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.matrix.UserItemDataset;
import com.elverel.recommendations.ml.representation.UserVizRecommendations;
import com.elverel.recommendations.ml.representation.VizRecommendation;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.mahout.math.MatrixSlice;
import org.apache.mahout.math.SparseRowMatrix;
import org.apache.mahout.math.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Validator class for the Viz Recommendations model.
 */
final class VizRecommendationsDataValidator {
    private VizRecommendationsDataValidator() {}

    /** Specialized reporting mechanism. Lines of text will be emitted to the log under a
     * single prefix.
     */
    static class Reporter {
        private Logger m_logger;

        /**
         * Constructor.
         * @param clazz a class to use for the prefix
         * @param methodContext a string to use for reporting as the method context
         * @param site the site on which we're reporting
         */
        Reporter(Class<?> clazz, String methodContext, IRemoteSite site) {
            // Logger name carries the class, method and site, so each validation run per site logs
            // under its own prefix.
            m_logger = LoggerFactory.getLogger(
                String.format(
                    "%s { method=%s, site=%s }", clazz.getName(), methodContext,
                    LogStringGenerator.generateSiteLogString(site)));
        }

        /**
         * Report start of validating the views stats, with context information.
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportStartValidatingViewsStats(String context) {
            m_logger.info("Start validating viewsStats. " + context);
        }

        /** Report an unexpected views count.
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportUnexpectedViewsCount(String context) {
            m_logger.warn("Unexpected views count. " + context);
        }
        /** Report an unexpected LastViewed date that predates that of Tableau Server. 
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportLastViewedPredatesTableau(String context) {
            m_logger.warn("LastViewed predates Tableau Server. " + context);
        }

        /** Report an unexpected LastViewed date in the future. 
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportLastViewedIsInFuture(String context) {
            m_logger.warn("LastViewed is in the future. " + context);
        }

        /** Report a total views count.
         * @param totalViews a cumulative count of viewCounts
         */
        void reportTotalViews(int totalViews) {
            m_logger.info("Total views: " + totalViews);
        }

        /** Report the max views count of all individual views.
         * @param maxViews the max of all viewCounts
         */
        void reportMaxViews(int maxViews) {
            m_logger.info("Max ViewCount: " + maxViews);
        }

        /** Report the earliest LastViewedTime among all views.
         * @param lastViewed LastViewedTime value to report
         */
        void reportEarliestLastViewedTime(Date lastViewed) {
            m_logger.info("Earliest LastViewTime: " + lastViewed);
        }

        /** Report the latest LastViewedTime among all views.
         * @param lastViewed LastViewedTime value to report
         */
        void reportLatestLastViewedTime(Date lastViewed) {
            m_logger.info("Latest LastViewTime: " + lastViewed);
        }

        /** Report the number of read LastViewedTime values from the past week.
         * @param fromPastWeek the number of views seen in the last week
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportNumberOfViewedInPastWeek(int fromPastWeek, String context) {
            m_logger.info(
                String.format(
                    "Number of rows for which LastViewedTime is in last week: %d (%s)", fromPastWeek, context));
        }

        /** Report the size of the ratings matrix.
         * @param numRows the number of rows in the ratings matrix
         * @param numCols the number of columns in the ratings matrix
         */
        void reportTrainingMatrixSize(int numRows, int numCols) {
            m_logger.info(String.format("Training data matrix is size [ %d users x %d vizzes ]", numRows, numCols));
        }

        /** Report unexpected overpopulated matrix slice.
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportOverpopulatedSlice(String context) {
            m_logger.info(
                "A 1D matrix slice of length N has N or N-1 nonzero elements. " +
                "This can result in numerical errors during training once BM25 is run. " + context);
        }

        /** Report unexpected all-zero ratings matrix slice.
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportAllZeroSlice(String context) {
            m_logger.warn("A 1D matrix slice has all zero entries. " + context);
        }

        /** Report the sparsity of the rating matrix.
         * @param nonZerosRatio the fraction of nonzero entries in the rating matrix
         */
        void reportMatrixSparsity(double nonZerosRatio) {
            m_logger.info(
                String.format(
                    "Matrix sparsity: %.06f (%s%% non-zero)",
                    (1.0 - nonZerosRatio), String.format("%.04f", (100.0 * nonZerosRatio))));
        }

        /** Report unusual user ID value
         * @param uid the unusual user ID value we encountered
         */
        void reportUnexpectedUserId(int uid) {
            m_logger.warn("Unexpected user ID: " + uid);
        }

        /** Report unusual item ID value
         * @param iid the unusual item ID value we encountered
         */
        void reportUnexpectedItemId(String iid) {
            m_logger.warn("Unexpected item ID: " + iid);
        }

        /** Report unexpected Als score
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportUnexpectedAlsScore(String context) {
            m_logger.warn("Unexpected Als score. " + context);
        }

        /** Report unexpected popularity score
         * @param context context passed from the caller, e.g. helpful information about an error
         */
        void reportUnexpectedPopularityScore(String context) {
            m_logger.warn("Unexpected popularity score. " + context);
        }
    }

    /** Number of milliseconds in a day */
    private static final long DAY_IN_MS = 1000 * 60 * 60 * 24;
    private static final Date TABLEAU_V_1 = new GregorianCalendar(2004, 0, 0).getTime();
    /** Threshold for conducting the check for overpopulated slices in
     * the ratings matrix given the matrix's slice length.
     */
    private static final int OVERPOPULATED_SLICE_CHECK_THRESHOLD = 20;

    /**
     * Validate the viewsStats.
     * @param site site to which the viewsStats belongs
     * @param viewsStats input collection of UserViewDatum views stats instances
     */
    @Instrumented("service.recommendations.VizRecommendationsDataValidator.validateViewsStats")
    static void validateViewsStats(final IRemoteSite site, final List<UserViewDatum> viewsStats) {
        // The empty anonymous class reports its enclosing method, so the logger context is always
        // "validateViewsStats" and follows a rename of this method.
        final Reporter reporter =
            new Reporter(
                VizRecommendationsDataValidator.class, new Object() {}.getClass().getEnclosingMethod().getName(), site);
        reporter.reportStartValidatingViewsStats(viewsStats.size() + " records.");
        // An empty list must stop here: the seeding with get(0) below and the percentage divided
        // by size() both need at least one record.
        if (viewsStats.size() == 0) {
            return;
        }

        // Let's double-check the info in the view stats.
        int totalViews = 0;
        int maxViews = 0;
        int lastSeenLastWeek = 0;
        // Seed earliest and latest with the first record so the before/after comparisons in the
        // loop have a starting value; the first record is then compared against itself.
        Date earliestTime = viewsStats.get(0).getLastViewTime();
        Date latestTime = viewsStats.get(0).getLastViewTime();
        final Date now = new Date();
        final Date oneWeekAgo = new Date(now.getTime() - 7 * DAY_IN_MS);
        for (UserViewDatum dat : viewsStats) {
            // Max and min values to be obtained.
            totalViews    += dat.getViewCount();
            maxViews       = Math.max(dat.getViewCount(), maxViews);

            // dat.getViewCount() is expected to be positive; check for completeness.
            if (dat.getViewCount() <= 0) {
                reporter.reportUnexpectedViewsCount(
                    String.format("Views count should be > 0, was %d", dat.getViewCount()));
            }

            // On equal times the current earliest or latest value is kept, since before() and
            // after() are strict.
            earliestTime   = dat.getLastViewTime().before(earliestTime) ? dat.getLastViewTime() : earliestTime;
            latestTime     = dat.getLastViewTime().after(latestTime) ? dat.getLastViewTime() : latestTime;
            if (dat.getLastViewTime().after(oneWeekAgo)) {
                ++lastSeenLastWeek;
            }
            // Sanity-check the lastViewed datetime
            if (dat.getLastViewTime().before(TABLEAU_V_1)) {
                reporter.reportLastViewedPredatesTableau(
                    String.format("LastViewed %s predates Tableau (%s)", dat.getLastViewTime(), TABLEAU_V_1));
            }
            if (dat.getLastViewTime().after(now)) {
                reporter.reportLastViewedIsInFuture(
                    String.format("LastViewed %s is after the current time (%s)", dat.getLastViewTime(), now));
            }
        }

        // report to the logs
        reporter.reportTotalViews(totalViews);
        reporter.reportMaxViews(maxViews);
        reporter.reportEarliestLastViewedTime(earliestTime);
        reporter.reportLatestLastViewedTime(latestTime);
        reporter.reportNumberOfViewedInPastWeek(
            lastSeenLastWeek,
            String.format("%.02f%%", (100.0 * lastSeenLastWeek / viewsStats.size())));
    }

    /**
     * Validates a UserItemDataset. Issues are reported to the logs; no exception is raised.
     * @param site site to which the data belongs
     * @param data The UserItemDataset
     */
    @Instrumented("service.recommendations.VizRecommendationsDataValidator.validateUserItemDataset")
    static void validateUserItemDataset(final IRemoteSite site, final UserItemDataset data) {
        final Reporter reporter =
            new Reporter(
                VizRecommendationsDataValidator.class, new Object() {}.getClass().getEnclosingMethod().getName(), site);

        // Explicitly check for slices that are completely empty or full, i.e. having either 0 or N-1 (or more)
        // nonzero elements. Full slices can result in numerical errors during the alternating least squares
        // fitting step once BM25 is run, so report them here where they are easier to diagnose.

        // Here we'll also count up nonzeros in columns so we don't have to re-iterate later.
        final SparseRowMatrix mat = data.getDataMatrix();
        // Logging only; this method never throws for bad data, it reports and continues.
        reporter.reportTrainingMatrixSize(mat.numRows(), mat.numCols());
        // Column counts are filled during the single row pass so columns need no second pass over
        // the sparse matrix.
        int[] columnCounts = new int[mat.numCols()];
        for (MatrixSlice row : mat) {
            int rowCount = 0; // Count the number of nonzeroes for this row
            for (Vector.Element element : row.nonZeroes()) {
                // element.index() is the column of this nonzero entry, so it stays below
                // numCols().
                ++columnCounts[element.index()];
                ++rowCount;
            }
            // This callback will report info but not fail, we are only reporting to help debugging.
            // It only triggers on training ratings matrices with 20 or more columns.
            if ((mat.numCols() >= OVERPOPULATED_SLICE_CHECK_THRESHOLD) && (rowCount >= mat.numCols() - 1)) {
                reporter.reportOverpopulatedSlice(String.format("Row has non-zero elements for %d / %d columns.", rowCount, mat.numCols()));
            }
            // Empty rows are reported at every matrix size, unlike the overpopulated check.
            if (rowCount == 0) {
                reporter.reportAllZeroSlice(String.format("Row %d has no non-zero entries.", row.index()));
            }
        }
        // Now do it for columns using the col. counts we already computed
        int totalNonzeros = 0;
        for (int i = 0; i < mat.numCols(); ++i) {
            // Same rule for columns, gated on the row count: with 20 rows, a column with 19 or 20
            // nonzeros is reported.
            if ((mat.numRows() >= OVERPOPULATED_SLICE_CHECK_THRESHOLD) && (columnCounts[i] >= mat.rowSize() - 1)) {
                reporter.reportOverpopulatedSlice(String.format("Column has non-zero elements for %d / %d rows", columnCounts[i], mat.numRows()));
            }
            if (columnCounts[i] == 0) {
                reporter.reportAllZeroSlice(String.format("Column %d entries sum to zero.", i));
            }
            // The sum of all column counts equals the number of nonzeros in the matrix, since each
            // nonzero was counted once in its column.
            totalNonzeros += columnCounts[i];
        }

        // Fraction of filled cells, for example 50 nonzeros in a 10 x 20 matrix gives 0.25.
        double nonZerosRatio = ((double) totalNonzeros) / ((double) mat.numRows() * mat.numCols());
        reporter.reportMatrixSparsity(nonZerosRatio);

        // User IDs (must be >= 0) and item IDs (must be non-empty string) should always make sense.
        // Will not raise an exception but will report to the logs if unexpected values encountered.
        data.userIds().stream().filter((uid) -> uid < 0).forEach(reporter::reportUnexpectedUserId);
        // Expect all viz IDs to be non-empty strings
        data.itemIds().stream().filter((iid) -> iid.length() < 1).forEach(reporter::reportUnexpectedItemId);
    }

    /**
     * Validates whether model results contain any unacceptable numerical values. If there is an issue, it will
     * report an unexpected numerical value to the logs but not raise an exception.
     * @param site site to which the data belongs
     * @param siteRecs Site's recommendations, as produced by the trainer
     */
    @Instrumented("service.recommendations.VizRecommendationsDataValidator.validateModelNumericValues")
    static void validateModelNumericValues(final IRemoteSite site, final Map<Integer, UserVizRecommendations> siteRecs) {
        final Reporter reporter =
            new Reporter(
                VizRecommendationsDataValidator.class, new Object() {}.getClass().getEnclosingMethod().getName(), site);

        final int userCount = siteRecs.size();
        // Upper bound is ln(1 + number of users), for example 100 users gives about 4.615; the
        // bound grows with the site's user count.
        final double unexpectedPopularityScoreThreshold = Math.log1p(userCount);

        siteRecs.forEach((userId, userVizRecs) -> {
            List<VizRecommendation> userRecs = userVizRecs.getVizRecs();
            for (VizRecommendation rec : userRecs) {
                // Model scores must be finite numbers. Positive infinity and NaN usually indicate numerical
                // errors.
                double alsScore = rec.getAlsScore(); // Viz's ALS score
                // isFinite is false for NaN and both infinities, so all three are reported.
                if (!Double.isFinite(alsScore)) {
                    reporter.reportUnexpectedAlsScore(
                        String.format(
                            "Als score should be finite. NaN or infinity encountered. (userId %d, viewId: %d)",
                            userId, rec.getViewId()));
                }

                // A popularity score of 0 is acceptable. Scores below 0 or above the upper bound
                // are reported.
                double popularityScore = rec.getPopularityScore();
                // Both ends are inclusive: exactly 0 or exactly the bound is accepted.
                if ((popularityScore < 0) || (popularityScore > unexpectedPopularityScoreThreshold)) {
                    reporter.reportUnexpectedPopularityScore(
                        String.format("Popularity score should be in range [0, %.2f], was %.2f. (userId %d, viewId: %d)",
                            unexpectedPopularityScoreThreshold, popularityScore, userId, rec.getViewId()));
                }
            }
        });
    }
}
