/*
 * Holds one row of view statistics: a user, a workbook, a datasource ID and a view count.
 * Instances are created only through the nested Builder because the constructor is private.
 * toString renders the fields as one tab-separated line ending in a newline, in userId,
 * workbookId, datasourceId, nviews order.
 */
package com.elverel.recommendations.ml.matrix;

final class DatasourceViewStatsDatum {
    private Integer m_userId;
    private Integer m_workbookId;
    private String m_datasourceId;
    private Integer m_nviews;

    /**
     * Each setter returns the builder so calls chain, and fields left unset stay null in the built
     * datum.
     */
    static class Builder {
        private Integer m_userId;
        private Integer m_workbookId;
        private String m_datasourceId;
        private Integer m_nviews;

        Builder withUserId(Integer userId) {
            this.m_userId = userId;
            return this;
        }

        Builder withWorkbookId(Integer workbookId) {
            this.m_workbookId = workbookId;
            return this;
        }

        Builder withDatasourceId(String datasourceId) {
            this.m_datasourceId = datasourceId;
            return this;
        }

        Builder withNviews(Integer nviews) {
            this.m_nviews = nviews;
            return this;
        }

        /**
         * Copies the current builder values, so later builder calls do not change a datum that is
         * already built.
         */
        DatasourceViewStatsDatum build() {
            DatasourceViewStatsDatum datum = new DatasourceViewStatsDatum();
            datum.m_userId = this.m_userId;
            datum.m_datasourceId = this.m_datasourceId;
            datum.m_workbookId = this.m_workbookId;
            datum.m_nviews = this.m_nviews;
            return datum;
        }
    }

    private DatasourceViewStatsDatum() {
    }

    @Override
    public String toString() {
        // A null numeric field is printed as the text null rather than causing an error.
        return String.format("%d\t%d\t%s\t%d\n", this.m_userId,
            this.m_workbookId,
            this.m_datasourceId,
            this.m_nviews);
    }

    Integer getUserId() {
        return m_userId;
    }

    Integer getWorkbookId() {
        return m_workbookId;
    }

    String getDatasourceId() {
        return m_datasourceId;
    }

    Integer getNviews() {
        return m_nviews;
    }
}
