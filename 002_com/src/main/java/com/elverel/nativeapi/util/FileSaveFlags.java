package com.elverel.nativeapi.util;

public enum FileSaveFlags
{
   /**
    * Values are bit flags. Save_ArchiveAndPreserveVersion is 3, which is Save_Archive (1) |
    * Save_PreserveVersion (2).
    */
   Save_Default(0),
   Save_Archive(1),
   Save_PreserveVersion(2),
   Save_ArchiveAndPreserveVersion(3),
   Save_ForceArchive(4),
   Save_NoExtractActivation(8);
   
   private final int m_value;
   
   private FileSaveFlags(int value)
   {
      m_value = value;
   }
   
   /**
    * Returns the specified integer value.
    * 
    * @return The integer flag value.
    */
   public int getValue()
   {
      return m_value;
   }
}
