package com.elverel.domain.content.publishedconnections;

/**
 * Callers must handle a null result version, which denotes a legacy extract.
 */
public interface IExtractIdentifiers {

    /**
     * @return the underlying extract id used to identify the Hyper database file.
     */
    String getExtractId();
    
    /**
     * @return is null when extract_id refers to a legacy extract that did not have co-version
     */
    Integer getExtractResultVersion();
}
