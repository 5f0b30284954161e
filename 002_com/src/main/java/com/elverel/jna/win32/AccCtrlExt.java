package com.elverel.jna.win32;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinDef;

/** The access-control structures (AccCtrl.h) that the services pass to {@link Advapi32Ext}. */
public interface AccCtrlExt {

    /** An access-control entry to merge into an ACL: permissions, mode, inheritance, trustee. */
    @Structure.FieldOrder({"grfAccessPermissions", "grfAccessMode", "grfInheritance", "Trustee"})
    class EXPLICIT_ACCESS extends Structure {
        public WinDef.DWORD grfAccessPermissions;
        /** ACCESS_MODE (1: GRANT_ACCESS). */
        public int grfAccessMode;
        public WinDef.DWORD grfInheritance;
        public TRUSTEE Trustee;

        public EXPLICIT_ACCESS() {
            super();
        }

        public EXPLICIT_ACCESS(Pointer p) {
            super(p);
            read();
        }
    }

    /** Who an access-control entry applies to: here a SID given by pointer. */
    @Structure.FieldOrder({"pMultipleTrustee", "MultipleTrusteeOperation", "TrusteeForm", "TrusteeType", "ptstrName"})
    class TRUSTEE extends Structure {
        public Pointer pMultipleTrustee;
        /** MULTIPLE_TRUSTEE_OPERATION (0: NO_MULTIPLE_TRUSTEE). */
        public int MultipleTrusteeOperation;
        /** TRUSTEE_FORM (0: TRUSTEE_IS_SID). */
        public int TrusteeForm;
        /** TRUSTEE_TYPE (5: TRUSTEE_IS_WELL_KNOWN_GROUP). */
        public int TrusteeType;
        /** The SID (or name) of the trustee, as the form says. */
        public Pointer ptstrName;

        public TRUSTEE() {
            super();
        }
    }
}
