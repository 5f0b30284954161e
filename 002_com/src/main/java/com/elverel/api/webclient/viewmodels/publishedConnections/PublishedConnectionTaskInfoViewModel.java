package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.api.webclient.viewmodels.IdNameViewModel;

import java.util.List;

/**
 * Published connection information for an extract task.
 */
public class PublishedConnectionTaskInfoViewModel extends IdNameViewModel {

    /**
     * The LUID and name of each table in the published connection. The numeric id and the name go
     * to IdNameViewModel.
     */
    private final List<PublishedConnectionTableLuidAndNameViewModel> m_tables;

    /**
     * Initializes a new instance of the PublishedConnectionTaskInfoViewModel class.
     */
    public PublishedConnectionTaskInfoViewModel(final int id,
                                                final String name,
                                                final List<PublishedConnectionTableLuidAndNameViewModel> tables) {
        super(id, name);
        // Stored as given, so the list may be null or empty.
        m_tables = tables;
    }

    /**
     * gets the tables.
     */
    public List<PublishedConnectionTableLuidAndNameViewModel> getTables() { return m_tables; }
}
