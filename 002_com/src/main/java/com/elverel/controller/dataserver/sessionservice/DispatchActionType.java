/*
 * Maps each session-service action to a file name; toString and getActionString return the same
 * string, and IRequestDispatcher.dispatch takes one of these constants.
 */
package com.elverel.controller.dataserver.sessionservice;

/**
 * Action type enum for Session service
 *
 */
public enum DispatchActionType
{
    Metadata("metadata.xml"),
    Delete("delete.xml"),
    Progress("progress.xml"),
    Cancel("cancel.xml"),
    Release("release.xml"),
    Lastmodified("lastmodified.xml"),
    DropTable("dropTable.xml"),
    MakeDataInserter("makeDataInserter.xml"),
    CommitInsertData("commitInsertData.xml"),
    Prepare("prepare.xml"),
    PrepareExtendedQuery("prepareExtendedQuery.xml"),
    CreateTable("createTable.xml"),
    InsertData("insertData.xml"),
    /**
     * Only these two constants use .dat names, the same strings as ResultActionType's two
     * constants; every other constant uses .xml.
     */
    Results("results.dat"),
    ExecuteQueryResults("executeResults.dat");
        
    private final String m_actionString; 
    
    DispatchActionType(String actionString) 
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
