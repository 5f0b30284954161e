/*
 * Maps the two result actions to .dat file names, the same strings as the matching
 * DispatchActionType constants; toString and getActionString return them.
 */
package com.elverel.controller.dataserver.sessionservice;

public enum ResultActionType
{
    Results("results.dat"),
    ExecuteQueryResults("executeResults.dat");
        
    private final String m_actionString;
    
    ResultActionType(String actionString) 
    {
        m_actionString = actionString; 
    }
    
    @Override
    public String toString() 
    {
        return m_actionString; 
    }

    public String getActionString() 
    {
        return m_actionString;
    }
}
