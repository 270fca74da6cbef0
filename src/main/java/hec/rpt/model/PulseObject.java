/*
 * Named model object that holds a PulseManager reference, null until set, and whose string form is
 * its name.
 */
package hec.rpt.model;

public class PulseObject extends PulsinatorObject {
    PulseManager _pulseManager = null;
    public PulseObject() {
    }

    public void setPulseManager(PulseManager m) { 
        _pulseManager = m;
    }
    
    public PulseManager getPulseManager() {
        return _pulseManager;
    }

    public String toString() { return getName(); }
}
