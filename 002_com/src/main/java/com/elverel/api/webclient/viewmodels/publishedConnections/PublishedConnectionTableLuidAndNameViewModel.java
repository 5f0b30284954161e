package com.elverel.api.webclient.viewmodels.publishedConnections;

/**
 * Defines the data that is required for identifying tables and their names.
 */
public class PublishedConnectionTableLuidAndNameViewModel {

    /**
     * The fields are not final, but there are no setters, so they keep the values passed to the
     * constructor.
     */
    private String m_luid;
    private String m_name;

    /**
     * Initializes a new instance of PublishedConnectionTableLuidAndNameViewModel.
     * @param luid The LUID of the associated table.
     * @param name The name  of the associated table.
     */
    public PublishedConnectionTableLuidAndNameViewModel(final String luid, final String name){
        m_luid = luid;
        m_name = name;
    }

    /**
     * Gets the LUID.
     *
     * @return String
     */
    public String getLuid() {
        return m_luid;
    }

    /**
     * Gets the name of the table.
     * @return The name of the table.
     */
    public String getName() {
        return m_name;
    }
}
