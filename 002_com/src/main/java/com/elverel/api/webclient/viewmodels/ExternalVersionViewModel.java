/*
 * Splits a dotted version string into major, minor and patch segments and exposes each through a
 * getter as an unparsed string. Construction fails unless exactly three segments are present.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class ExternalVersionViewModel
{
    public ExternalVersionViewModel(String externalVersion)
    {
        // Leading and trailing whitespace is trimmed before splitting on literal dots, so " 2.4.1
        // " yields "2", "4" and "1". Segments are not checked for being numeric.
        String[] versionSegments = externalVersion.trim().split("\\.");
        // String.split drops trailing empty strings, so "2.4." gives two segments and is rejected.
        // "2..1" gives three and is accepted with an empty minor.
        if (versionSegments.length != 3)
        {
            throw new TableauRuntimeException("external version should always be 3 segments.", new ServerStatusInfo(new TableauErrorCode(963162638), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        m_major = versionSegments[0];
        m_minor = versionSegments[1];
        m_patch = versionSegments[2];        
    }   

    public String getMajor()
    {
        return m_major;
    }

    public String getMinor()
    {
        return m_minor;
    }

    public String getPatch()
    {
        return m_patch;
    }   

    String m_major;
    String m_minor;
    String m_patch;
}
