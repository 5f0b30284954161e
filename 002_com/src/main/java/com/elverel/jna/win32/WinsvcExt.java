package com.elverel.jna.win32;

import com.sun.jna.Memory;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.Winsvc;
import com.sun.jna.win32.W32APITypeMapper;

/** Service structures (Winsvc.h) that JNA's {@link Winsvc} lacks. */
public interface WinsvcExt {

    /**
     * A service's configuration, read into a buffer of the size QueryServiceConfig asks for (the
     * strings follow the fixed part in the same buffer).
     */
    @Structure.FieldOrder({"dwServiceType", "dwStartType", "dwErrorControl", "lpBinaryPathName",
            "lpLoadOrderGroup", "dwTagId", "lpDependencies", "lpServiceStartName", "lpDisplayName"})
    class QUERY_SERVICE_CONFIG extends Structure {
        public int dwServiceType;
        public int dwStartType;
        public int dwErrorControl;
        public String lpBinaryPathName;
        public String lpLoadOrderGroup;
        public int dwTagId;
        public String lpDependencies;
        public String lpServiceStartName;
        public String lpDisplayName;

        public QUERY_SERVICE_CONFIG() {
            super(W32APITypeMapper.DEFAULT);
        }

        /** A configuration backed by a buffer of the given size in bytes. */
        public QUERY_SERVICE_CONFIG(int size) {
            super(new Memory(Math.max(size, 1)), Structure.ALIGN_DEFAULT, W32APITypeMapper.DEFAULT);
        }
    }

    /** A service status passed by reference (QueryServiceStatus, ControlService fill it in). */
    class SERVICE_STATUS_BY_REFERENCE extends Winsvc.SERVICE_STATUS implements Structure.ByReference {
    }
}
