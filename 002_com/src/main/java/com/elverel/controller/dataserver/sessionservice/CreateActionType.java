/*
 * Maps the single create action to its file name, which toString and getActionString both return
 * unchanged.
 */
package com.elverel.controller.dataserver.sessionservice;

public enum CreateActionType 
{
    Create("create.xml");
        
    private final String m_actionString;
    
    CreateActionType(String actionString) 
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
