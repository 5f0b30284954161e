/*
 * Carries one used-storage byte count; the primitive argument is boxed, so the getter never
 * returns null.
 */
package com.elverel.api.webclient.viewmodels;

public class UsedWorkbookStorageViewModel
{
    private Long m_usedStorageInBytes;

    public UsedWorkbookStorageViewModel(long usedStorage)
    {
        m_usedStorageInBytes = usedStorage;
    }

    public Long getUsedStorageInBytes()
    {
        return m_usedStorageInBytes;
    }
}
