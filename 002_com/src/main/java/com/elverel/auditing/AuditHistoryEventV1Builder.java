package com.elverel.auditing;

/**
 * Simple builder for building appropriate {@link AuditHistoryEventV1} objects
 *
 * This builder makes no validations and allows any 'nulls' into the final
 * object. It's perfectly acceptable (and likely) to create these and reuse them
 * if certain parameters are getting 'set properly'.
 */
public class AuditHistoryEventV1Builder implements IAuditHistoryEventBuilder{
    protected AuditHistoryEventStatus m_status;
    protected String m_result;
    protected IAuditHistoryEventData m_eventData;

    public IAuditHistoryEventBuilder withStatus(AuditHistoryEventStatus status) {
        m_status = status;
        return this;
    }

    @Override
    public IAuditHistoryEventBuilder withResult(String result) {
        m_result = result;
        return this;
    }

    /**
     * Keeps only the exception's simple class name, never its message. A null exception throws
     * NullPointerException.
     */
    public IAuditHistoryEventBuilder withException(Exception ex){
        return withStatus(AuditHistoryEventStatus.FAIL)
                .withResult(ex.getClass().getSimpleName());
    }

    @Override
    public IAuditHistoryEventBuilder withEventData(IAuditHistoryEventData eventData) {
        m_eventData = eventData;
        return this;
    }

    /**
     * Use this builder with an existing event (besides custom result or data
     * initialization is necessary).
     */
    public IAuditHistoryEventBuilder using(IAuditHistoryEvent event) {
        return withStatus(event.getStatus())
                .withResult(event.getResult())
                .withEventData(event.getEventData());
    }

    @Override
    public AuditHistoryEventV1 build() {
        return new AuditHistoryEventV1(m_status, m_result, m_eventData);
    }
}
