package com.elverel.tabsvc.resurrection;

import com.elverel.tabsvc.resurrection.exception.ResurrectionDataPersistingException;
import com.elverel.tabsvc.resurrection.exception.ResurrectionDataRetrievalException;

/**
 * Retrieves and persists resurrection data
 */
public interface IResurrectionDataRepository {
    /**
     * Retrieves resurrection data from the resurrection data repository
     * @return resurrection data
     * @throws ResurrectionDataRetrievalException in case of retrieval error
     */
    TabSvcResurrectionData getResurrectionData() throws ResurrectionDataRetrievalException;

    /**
     * Persists supplied resurrection data to the repository
     * @param resurrectionData resurrection data to persist
     * @throws ResurrectionDataPersistingException in case of persisting error
     */
    void persistResurrectionData(TabSvcResurrectionData resurrectionData) throws ResurrectionDataPersistingException;

    /**
     * Check if resurrection data exists in the repository
     * @return true if reseurrection data exists, false otherwise
     */
    boolean resurrectionDataExists();
}
