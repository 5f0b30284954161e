/*
 * Read-only view of an extract job: the object it targets, its task, its user and its job type.
 */
package com.elverel.model.auditing;

public interface IExtractJob {
    public String getObjectType();

    public Integer getObjectId();

    public String getObjectName();

    public Integer getTaskId();

    public Integer getUserId();

    public String getJobType();
}
