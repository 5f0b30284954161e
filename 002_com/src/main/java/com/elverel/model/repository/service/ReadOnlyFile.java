/*
 * Wraps an existing file as a File whose delete never removes anything: it either throws or
 * returns false, depending on a flag fixed at construction.
 */
package com.elverel.model.repository.service;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;

/**
 * A read-only file will not allow deleting underlying entities, we can throw instead on delete.
 */
public class ReadOnlyFile extends File
{
    private final boolean m_throwsOnDelete;

    public ReadOnlyFile( File file, boolean throwsOnDelete )
    {
        // Copies the path through toURI, so the new object always holds an absolute path even if
        // file was relative.
        super( file.toURI() );
        m_throwsOnDelete = throwsOnDelete;
    }

    @Override
    public boolean delete()
    {
        if ( m_throwsOnDelete )
        {
            throw new TableauRuntimeException( "The file " + getName() + " cannot be deleted in this code path, failing delete().",
                    new ServerStatusInfo( new TableauErrorCode( 606794814 ), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
        }
        // Reports a failed delete to callers that check the result instead of catching.
        return false;
    }


}
