/*
 * Named object holding a back-reference to its owning Project, which stays null until setProject
 * is called.
 */
package hec.rpt.model;

import hec.lang.NamedType;

public class PulseManager extends NamedType {

    Project _project;

    public PulseManager() {
    }

    public void setProject(Project proj) {
        _project = proj;
    }

    public Project getProject() {
        return _project;
    }
}
