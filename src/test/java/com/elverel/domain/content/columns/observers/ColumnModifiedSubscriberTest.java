/*
 * Drives ColumnModifiedSubscriber with the batch-delete topic and checks that each column in the
 * batch reaches auditBulkDeleteColumns, in batch order. The audit proxy records the collection
 * passed as that method's second argument. The cross-site proxy runs the Runnable it is given at
 * once.
 */
package com.elverel.domain.content.columns.observers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.observation.Topic;
import com.elverel.model.auditing.ColumnParams;
import com.elverel.model.auditing.IAuditService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnModifiedSubscriberTest {

    @SuppressWarnings("unchecked")
    @Test
    void aBatchColumnDeleteIsAudited() {
        List<ColumnParams> audited = new ArrayList<>();
        IAuditService auditService = (IAuditService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IAuditService.class},
            (proxy, method, args) -> {
                if (method.getName().equals("auditBulkDeleteColumns")) {
                    // Every other audit method is ignored and answers null.
                    audited.addAll((Collection<ColumnParams>) args[1]);
                }
                return null;
            });
        // Running the Runnable from the second argument inline makes the audit finish before
        // receive returns, so the list can be read right after.
        ICrossSiteQueryHandler crossSite = (ICrossSiteQueryHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ICrossSiteQueryHandler.class},
            (proxy, method, args) -> {
                ((Runnable) args[1]).run();
                return null;
            });
        // The second collaborator is null, so the batch-delete path is expected not to touch it.
        ColumnModifiedSubscriber subscriber = new ColumnModifiedSubscriber(auditService, null, crossSite);

        subscriber.receive(Topic.COLUMNS_BATCH_DELETED, new ColumnEventParamsBatch(Arrays.asList(
            new ColumnEventParams(1, 2, 3, 4, "a"), new ColumnEventParams(1, 2, 5, 4, "b"))));

        assertEquals(2, audited.size());
        // Index 1 is the second event, whose third constructor value is 5 where the first has 3.
        // The audited columns keep the batch order and take their column id from that position.
        assertEquals(5, audited.get(1).getColumnId());
    }
}
