package traffic;

/**
 * A pair of received / sent byte counts (traffic since the last snapshot, or a snapshot).
 */
public class SessionTimes {
    private long rxBytes;
    private long txBytes;

    public SessionTimes(long rx, long tx) {
        this.rxBytes = rx;
        this.txBytes = tx;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rx) {
        this.rxBytes = rx;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long tx) {
        this.txBytes = tx;
    }

    public long getRx() {
        return rxBytes;
    }

    public void setRx(long rx) {
        this.rxBytes = rx;
    }

    public long getTx() {
        return txBytes;
    }

    public void setTx(long tx) {
        this.txBytes = tx;
    }
}
