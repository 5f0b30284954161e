/*
 * Carries one stats event and an optional runtime exception for reporting. The Builder creates its
 * event up front, and each with call writes straight into it. As a result, build returns that same
 * instance every time, and later with calls change events already built. Unset fields stay null.
 */
package com.elverel.domain.collections;

public class CollectionsServiceNREvent {

    public CollectionsServiceStatsEvents getCollectionsServiceStatsEvents() {
        return m_collectionsServiceStatsEvents;
    }

    public RuntimeException getRuntimeException() {
        return m_runtimeException;
    }

    public static class Builder {
        private CollectionsServiceNREvent m_collectionsServiceNREvents = new CollectionsServiceNREvent();

        public CollectionsServiceNREvent build() {
            return m_collectionsServiceNREvents;
        }

        public Builder withStatsEvent(CollectionsServiceStatsEvents collectionsServiceStatsEvents) {
            m_collectionsServiceNREvents.m_collectionsServiceStatsEvents = collectionsServiceStatsEvents;
            return this;
        }

        public Builder withRuntimeException(RuntimeException e) {
            m_collectionsServiceNREvents.m_runtimeException = e;
            return this;
        }
    }

    private CollectionsServiceStatsEvents m_collectionsServiceStatsEvents;
    private RuntimeException m_runtimeException;
}
