package com.elverel.domain.dao;

import java.util.List;

/**
 * Write access to the http_requests table, used for retention cleanup.
 */
public interface IHttpRequestModifyDao {

    List<Integer> getIdsCreatedBefore(long createTime);

    int deleteIfCreatedBefore(long createTime);
}
