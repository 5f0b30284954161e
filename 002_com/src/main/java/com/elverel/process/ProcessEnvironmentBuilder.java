package com.elverel.process;

import java.util.LinkedHashMap;
import java.util.Map;

/** The environment variables of a process to start. */
public class ProcessEnvironmentBuilder
{
    private final Map<String, String> m_variables = new LinkedHashMap<>();
    private boolean m_inheritParent;

    /** Starts from this process's environment. */
    public ProcessEnvironmentBuilder withParentEnvironment()
    {
        m_inheritParent = true;
        return this;
    }

    public ProcessEnvironmentBuilder withVariable(String name, String value)
    {
        m_variables.put(name, value);
        return this;
    }

    public ProcessEnvironmentBuilder withVariables(Map<String, String> variables)
    {
        m_variables.putAll(variables);
        return this;
    }

    public boolean inheritsParentEnvironment()
    {
        return m_inheritParent;
    }

    /** The variables set on top of the parent's (when inherited). */
    public Map<String, String> build()
    {
        return new LinkedHashMap<>(m_variables);
    }
}
