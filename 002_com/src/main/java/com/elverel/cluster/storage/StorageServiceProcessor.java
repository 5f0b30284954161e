/*
 * Thrift processor bean that decodes incoming storage service calls and dispatches them to the
 * injected StorageServiceHandler; it adds nothing to the generated processor.
 */
package com.elverel.cluster.storage;

import com.elverel.cluster.storage.endpoint.StorageService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageServiceProcessor extends StorageService.Processor<StorageService.Iface> {

    @Autowired
    public StorageServiceProcessor(StorageServiceHandler handler) {
        super(handler);
    }

}
