package com.vallalor.cms.stream.paging;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Pages as byte buffers holding a copy of the bytes read. */
public class ByteBufferPageCreator implements IPageCreator<ByteBuffer> {

    @Override
    public ByteBuffer createPage(byte[] buffer, int length) {
        return ByteBuffer.wrap(Arrays.copyOf(buffer, length));
    }
}
