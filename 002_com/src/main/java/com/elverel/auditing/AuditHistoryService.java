package com.elverel.auditing;

import com.elverel.auditing.exceptions.NullArgumentException;
import com.elverel.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditHistoryService implements IAuditHistoryService {
    public static final String VERSION = "ver";
    public static final String SERVICE = "svc";
    public static final String STATUS = "status";
    public static final String RESULT = "result";
    public static final String EVENT_TYPE = "k";
    public static final String EVENT_DATA = "v";

    /**
     * AuditHistoryLog does not override equals, so each added instance is a separate entry.
     * HashSet iteration order is unspecified.
     */
    private final Set<IAuditHistory> m_auditHistoryImpls = new HashSet<IAuditHistory>();
    private final Logger m_logger = LoggerFactory.getLogger(AuditHistoryService.class);

    @Autowired
    public AuditHistoryService() {
        // Note: As more audit history implementations are added, be sure that
        // if an exception happens writing to any of them, the exception is
        // propagated to the caller (precede the thrown exception with a
        // log entry to indicate which implementation is having issues).

        // For now there's only one implementation. However we use a Set
        // so that when more implementations are added, we can easily manage
        // them.
        m_auditHistoryImpls.add(new AuditHistoryLog());
    }

    /**
     * Required fields go through tryPut, which throws NullArgumentException before anything is
     * written. A null getEventData() throws NullPointerException instead. Only result may be
     * absent.
     */
    @Instrumented("service.audithistory.record")
    public void record(IAuditHistoryEvent event) {
        // putIfNotNull ensures that null result values do not make it to
        // dependencies that do not support nulls, even though map generally
        // does support nulls.
        Map<String, Object> eventMap = new HashMap<String, Object>();

        tryPut(eventMap, VERSION, event.getVersion());
        tryPut(eventMap, SERVICE, event.getService());
        tryPut(eventMap, STATUS, event.getStatus());
        tryPut(eventMap, EVENT_TYPE, event.getEventData().eventType());
        tryPut(eventMap, EVENT_DATA, event.getEventData().eventData());
        putIfNotNull(eventMap, RESULT, event.getResult());

        // The first implementation that throws stops the loop, so later implementations never
        // receive the event.
        for(IAuditHistory auditHistoryImpl : m_auditHistoryImpls){
            try{
                // Every implementation receives the same map instance. AuditHistoryLog copies it
                // before adding its own fields.
                auditHistoryImpl.append(eventMap);
            }catch(Exception e){
                // Log the failing event and propagate the exception to the caller
                m_logger.error(
                    "Exception when appending AuditHistoryEvent with EVENT_TYPE={} STATUS={}",
                    event.getEventData().eventType(), event.getStatus()
                );
                throw e;
            }
        }
    }

    private void putIfNotNull(Map<String, Object> map, String key, Object val){
        if(val != null){
            map.put(key, val);
        }
    }

    /**
     * The keys passed here are the class constants, so the null-key branch only changes the
     * message.
     */
    private void tryPut(Map<String, Object> map, String key, Object val) throws NullArgumentException {
        if(val == null){
          if (key != null) {
              throw new NullArgumentException(
                  String.format("Attempted to record AuditHistoryEvent key '%s' with null value",
                          key));
          } else {
              throw new NullArgumentException(
                  "Attempted to record null AuditHistoryEvent key with a null value");
          }

        }

        map.put(key, val);
    }
}
