/*
 * Read and write access to a message's body, plus its deleted, outgoing, timestamp and status
 * values.
 */
package app.ui;

public interface Entry {
    boolean isDeleted();
    boolean isOutgoing();
    String getTimestamp();
    String getBody();
    void setBody(String body);
    int getStatus();
}
