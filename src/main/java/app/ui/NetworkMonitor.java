/*
 * Lazily created singleton holding two flags, a presence array and running byte counters.
 * getStateCode maps enabled and active to 2, enabled only to 1, active only to 4 and neither to 3.
 */
package app.ui;

public final class NetworkMonitor {
  public boolean enabled = false;
  public boolean active = true;
  private long bytesIn = 0;
  private long bytesOut = 0;

  public PresenceInfo items[];

  private NetworkMonitor() {
  }

  private static NetworkMonitor instance = null;

  /**
   * Synchronized so concurrent first calls share one instance.
   */
  public synchronized static NetworkMonitor getInstance() {
    if (instance == null) {
      instance = new NetworkMonitor();
    }
    return instance;
  }

  // Combines the two flags into a code from 1 to 4
  public final byte getStateCode() {
    if (enabled) {
      return active ? (byte) 2 : 1;
    } else {
      return active ? (byte) 4 : 3;
    }
  }

  public final void addBytesIn(final long length) {
    this.bytesIn += length;
  }

  public final void addBytesOut(final long length) {
    this.bytesOut += length;
  }
}
