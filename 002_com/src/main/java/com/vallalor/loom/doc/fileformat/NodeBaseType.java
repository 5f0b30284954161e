package com.vallalor.loom.doc.fileformat;

/**
 * What a node of a flow does in the flow: reads data in, changes it, writes it out, or holds other
 * nodes.
 */
public enum NodeBaseType {
    input,
    transform,
    output,
    container,
    superNode
}
