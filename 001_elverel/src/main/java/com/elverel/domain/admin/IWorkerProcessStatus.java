/*
 * Pairs a worker process with its current status.
 */
package com.elverel.domain.admin;

public interface IWorkerProcessStatus
{
    IWorkerProcessInfo getWorkerProcessInfo();
    Status getStatus();

    /**
     * Each constant carries a value that mostly equals its name, but Standby gives "Passive" and
     * DecommissionedReadOnly gives "ReadyForRemoval", so compare constants rather than getValue()
     * results against names.
     */
    enum Status
    {
        Active("Active"),
        Standby("Passive"),
        Unlicensed("Unlicensed"),
        Busy("Busy"),
        Down("Down"),
        Readonly("Readonly"),
        ActiveSyncing("ActiveSyncing"),
        StatusNotAvailable("StatusNotAvailable"),
        NotAvailable("NotAvailable"),
        StatusNotAvailableSyncing("StatusNotAvailableSyncing"),
        DecommissionedReadOnly("ReadyForRemoval"),
        DecommissioningReadOnly("DecommissioningReadOnly"),
        DecommissionFailedReadOnly("DecommissionFailedReadOnly");

		private String m_value;
            
        Status(String value)
        {
        	m_value = value;
        }

		public String getValue() {
			return m_value;
		}
    }
}
