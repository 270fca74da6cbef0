/*
 * Callback for reporting progress within a minimum and maximum, with messages and completion.
 */
package hec.rpt.model;

public interface ProgressListener {
	public void      setComplete();
	
	public void      setMinimumProgress(int minimumProgress);
	
	public void      setMaximumProgress(int Maximum);
	
	public void      setProgress(int progress);

	public void      setMessage(String message);
	
}
