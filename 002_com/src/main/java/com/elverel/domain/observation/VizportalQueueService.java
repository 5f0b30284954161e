/*
 * Keeps one message queue per message class, built from all injected queues. Receiving looks up
 * the exact class and delegates filtering, sorting and paging to that queue's dequeue. Sending
 * copies each collection before enqueueing it on its class's queue.
 */
package com.elverel.domain.observation;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Routes messages to and from the message queue registered for their class.
 *
 */
@Component
public class VizportalQueueService implements IVizportalQueueService {
    private final Map<Class<?>,IMessageQueue<?>> m_messageQueues;

    @Autowired
    public VizportalQueueService(List<IMessageQueue<?>> queues) {
        // Collectors.toMap throws IllegalStateException if two queues report the same message
        // class.
        m_messageQueues = queues.stream().collect(Collectors.toMap(IMessageQueue::getMessageClass, Function.identity()));
    }

    public <T> List<T> receiveMessages(Class<T> messageClass, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The lookup uses the exact Class, so a subclass does not match. An unregistered class
        // gets a new empty list.
        return m_messageQueues.containsKey(messageClass) ? (List<T>)m_messageQueues.get(messageClass).dequeueMessages(
                filterParams, sortOrderClauses, pagingParams) : new ArrayList<>();
    }

    public void sendMessages(Map<Class<?>, Collection<Object>> messagesByClass) {
        // A null map is ignored, and entries whose class has no registered queue are skipped.
        if (messagesByClass != null) {
            messagesByClass.forEach((messageClass, messageList) -> {
                IMessageQueue messageQueue = m_messageQueues.get(messageClass);
                if (messageQueue != null) {
                    messageQueue.enqueueMessages(new ArrayList<>(messageList));
                }
            });
        }
    }
}
