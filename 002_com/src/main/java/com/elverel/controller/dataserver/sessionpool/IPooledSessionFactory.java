package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.IDatasourceIdentifier;
import com.elverel.controller.dataserver.SessionInfo;

import org.apache.commons.pool2.KeyedPooledObjectFactory;

/**
 * Factory that comply with the requirements of Apache Commons Pooling to manage
 * sessions inside the pooling.
 */
public interface IPooledSessionFactory extends KeyedPooledObjectFactory<IDatasourceIdentifier, SessionInfo> {}
