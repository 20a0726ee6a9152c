// Stand-in for the download library's request state enum.
package c.c;

public enum c_2 {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELLED
}
