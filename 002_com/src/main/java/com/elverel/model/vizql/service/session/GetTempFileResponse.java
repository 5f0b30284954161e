package com.elverel.model.vizql.service.session;

import com.elverel.nativeapi.dll.ServerTempFile;
import com.elverel.nativeapi.dll.ServerTempFilePtr;

import java.io.File;

/**
 * A temp file the session's engine wrote: the file, the name to serve it under and its MIME type
 * ("" when the engine recorded none).
 */
public class GetTempFileResponse
{
    public final File file;
    public final String name;
    public final String mimeType;

    public GetTempFileResponse(ServerTempFilePtr tempFilePtr)
    {
        ServerTempFile tempFile = tempFilePtr.Get();
        file = new File(tempFile.GetPath());
        name = tempFile.GetName();
        mimeType = (tempFile.GetMimeType() == null) ? "" : tempFile.GetMimeType();
    }
}
