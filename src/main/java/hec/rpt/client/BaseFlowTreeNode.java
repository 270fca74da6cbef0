/*
 * A tree node that keeps its user object and a typed Baseflow reference in step; setting a user
 * object that is not a Baseflow keeps the earlier Baseflow.
 */
package hec.rpt.client;

import hec.rpt.model.Baseflow;

import javax.swing.tree.DefaultMutableTreeNode;

public class BaseFlowTreeNode extends DefaultMutableTreeNode{
    Baseflow _baseflow;

    public BaseFlowTreeNode() {
    }
    
    public BaseFlowTreeNode(Baseflow f) {
        super(f);
        _baseflow = f;
    }
    
    @Override
    public void setUserObject(Object object) {
        super.setUserObject(object);
        if (!(object instanceof Baseflow)) {
            return;
        }
        _baseflow = (Baseflow) object;
    }
    
    public Baseflow getBaseflow() {
        return _baseflow;
    }
    
}
