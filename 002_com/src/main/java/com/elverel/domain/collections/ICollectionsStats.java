/*
 * Stats contract: log a CollectionsServiceNREvent, or send a string-keyed map of values.
 */
package com.elverel.domain.collections;

import java.util.Map;

public interface ICollectionsStats {
    void logEvents(CollectionsServiceNREvent collectionsServiceNREvent);

    void sendToNewRelic(Map<String, Object> map);
}
