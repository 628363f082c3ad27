package it.belleno.agencymaster.classes;

/**
 * One row of the logsync table: which service ran, on which day (yyyyMMdd), with status 1 (done) or
 * 2 (failed).
 */
public class LogSync {

    // Null until the row is inserted, so the AUTOINCREMENT key assigns it.
    private Long idSync = null;
    private String serviceName = "";
    private String date = "";
    private int status = 0;

    public Long getIdSync() {
        return idSync;
    }

    public void setIdSync(long idSync) {
        this.idSync = idSync;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
