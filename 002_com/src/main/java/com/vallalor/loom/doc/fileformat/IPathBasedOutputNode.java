package com.vallalor.loom.doc.fileformat;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.List;

/**
 * An output node that writes files.
 */
public interface IPathBasedOutputNode {

    /** The files it writes, with the parameters of the scope filled in. */
    List<String> getOutputPaths(ParameterScope scope) throws InvalidMaestroDocumentException;
}
