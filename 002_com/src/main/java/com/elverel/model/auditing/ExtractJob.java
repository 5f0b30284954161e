/*
 * Holds the identifying details of a job (object type, id and name, task, user and job type), set
 * once by the constructor with no setters and read back through the IExtractJob getters.
 */
package com.elverel.model.auditing;

/**
 * Simple bean.
 */
public final class ExtractJob implements IExtractJob
{
    private String m_objectType;
    private Integer m_objectId;
    private String m_objectName;
    private Integer m_taskId;
    private Integer m_userId;
    private String m_jobType;

    /**
     * No argument is validated, so any getter returns null when the caller passed null for that
     * value.
     */
    public ExtractJob(String objectType, Integer objectId, String objectName, Integer taskId, Integer userId, String jobType)
    {
        m_objectType = objectType;
        m_objectId = objectId;
        m_objectName = objectName;
        m_taskId = taskId;
        m_userId = userId;
        m_jobType = jobType;
    }

    @Override
    public String getObjectType()
    {
        return m_objectType;
    }

    @Override
    public Integer getObjectId()
    {
        return m_objectId;
    }

    @Override
    public String getObjectName()
    {
        return m_objectName;
    }

    @Override
    public Integer getTaskId()
    {
        return m_taskId;
    }

    @Override
    public Integer getUserId()
    {
        return m_userId;
    }

    @Override
    public String getJobType()
    {
        return m_jobType;
    }
}
