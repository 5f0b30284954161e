package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An output node that writes a file ({@code outputFile}) and, for an extract, the data source
 * file that describes it ({@code tdsOutputFile}, if any).
 */
public abstract class PathBasedOutputNode extends OutputNode implements IPathBasedOutputNode {

    protected PathBasedOutputNode(ObjectNode json) {
        super(json);
    }

    public StringParameter getOutputFile() {
        return parameter("outputFile");
    }

    @Override
    public List<String> getOutputPaths(ParameterScope scope) throws InvalidMaestroDocumentException {
        final List<String> paths = new ArrayList<>();
        for (String field : new String[] {"outputFile", "tdsOutputFile"}) {
            final StringParameter path = parameter(field);
            if (path != null) {
                paths.add(path.getValue(scope));
            }
        }
        return paths;
    }
}
