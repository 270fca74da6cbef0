/*
 * Declares a single hook that tells a listener some work has finished.
 */
package hec.rpt.client;

public interface Callback{
    public void finished();
}
