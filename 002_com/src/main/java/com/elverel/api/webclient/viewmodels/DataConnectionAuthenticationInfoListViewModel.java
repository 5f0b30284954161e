package com.elverel.api.webclient.viewmodels;

/**
 * Exactly one of the two fields is set, depending on which constructor was used.
 */
public class DataConnectionAuthenticationInfoListViewModel {
    /**
    * Non-null only when constructed with a failed connection.
    */
    private final DataConnectionAuthenticationInfoViewModel m_failedConnection;

    /**
    * Non-null only when constructed with the flag.
    */
    private final Boolean m_scheduledExtractCredentialsMayNotBeRestored;

    /** Constructs a DataConnectionAuthenticationInfoListViewModel with a bool flag. */
    public DataConnectionAuthenticationInfoListViewModel(boolean scheduledExtractCredentialsMayNotBeRestored) {
        m_failedConnection = null;
        // The flag arrives as a primitive, so after this constructor it is never null.
        m_scheduledExtractCredentialsMayNotBeRestored = scheduledExtractCredentialsMayNotBeRestored;
    }

    /** Constructs a DataConnectionAuthenticationInfoListViewModel with a failed connection. */
    public DataConnectionAuthenticationInfoListViewModel(DataConnectionAuthenticationInfoViewModel failedConnection) {
        m_failedConnection = failedConnection;
        // Leaving the flag null keeps it apart from an explicit false.
        m_scheduledExtractCredentialsMayNotBeRestored = null;
    }

    public DataConnectionAuthenticationInfoViewModel getFailedConnection() {
        return m_failedConnection;
    }

    public Boolean getScheduledExtractCredentialsMayNotBeRestored() {
        return m_scheduledExtractCredentialsMayNotBeRestored;
    }
}
