/*
 * Builds a request id by joining the configured worker_id, parsed as an int, with a freshly
 * created java.rmi UID, giving a string of the form workerId:uid.
 */
package com.elverel.app.vizportal;

import com.vallalor.core.config.IAppConfig;

import java.rmi.server.UID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IdGenerator {
    
    private final IAppConfig m_app;
    
    @Autowired
    public IdGenerator(IAppConfig app) {
        m_app = app;
    }
    
    public String generateId() {
        int workerId = Integer.parseInt(m_app.getString("worker_id"));
        UID uid = new UID();
        return workerId + ":" + uid;
    }
}
