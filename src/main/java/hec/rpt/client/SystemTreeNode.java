/*
 * Builds a tree node for a system whose children are its state references, split into two lists by
 * state type. The inherited children field is pointed at one list or the other. Switching the
 * filter therefore changes which children the tree sees without rebuilding any nodes. setSystem
 * rebuilds both lists, and save forwards to every node in both.
 */
package hec.rpt.client;

import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class SystemTreeNode extends DefaultMutableTreeNode {

  hec.rpt.model.System _system = null;
  int _stateFilterType = 0;
  TypeDefinition _typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
  /**
   * setSystem fills both lists directly. Only the list assigned to children is visible through the
   * tree node API.
   */
  Vector _scriptStateChildren = new Vector();
  Vector _yearStateChildren = new Vector();
  boolean _showStateChildren = true;

  public SystemTreeNode() {
    _stateFilterType = 0;
    children = _yearStateChildren;
  }

  public SystemTreeNode(hec.rpt.model.System system, TypeDefinition typeDefinition) {
    super();
    children = _yearStateChildren;
    setSystem(system);
    _typeDefinition = typeDefinition;
  }

  public SystemTreeNode(int stateFilterType, hec.rpt.model.System system, TypeDefinition typeDefinition) {
    super();
    // Called before setSystem so that children already names one of the lists. Values other than 0
    // and 1 leave children unchanged.
    setStateFilterType(stateFilterType);
    setSystem(system);
    _typeDefinition = typeDefinition;
  }

  public TypeDefinition getTypeDefinition() {
    return _typeDefinition;
  }

  public hec.rpt.model.System getSystem() {
    return _system;
  }

  /**
   * Selects which child list is shown: 0 for year states, 1 for script states.
   */
  public final void setStateFilterType(int stateFilterType) {
    _stateFilterType = stateFilterType;
    switch(_stateFilterType) {
      case 0: {
        children = _yearStateChildren;
        break;
      }
      case 1: {
        children = _scriptStateChildren;
        break;
      }
    }
  }
  public void updateNodes() {
  }

  public void setShowStates(boolean b) {
    // Only setSystem reads this flag, so a change takes effect on the next setSystem call. The
    // constructors always populate the lists because the flag starts true.
    _showStateChildren = b;
  }

  public final void setSystem(hec.rpt.model.System system) {
    _system = system;
    setUserObject(_system);
    // Children are cleared before the null check, so setSystem(null) leaves the node with no
    // children.
    removeAllChildren();
    _yearStateChildren.clear();
    _scriptStateChildren.clear();
    if(_system == null) {
      return;
    }
    if(!_showStateChildren) {
      return;
    }
    List<StateReference> states = new ArrayList<StateReference>();
    // States of both kinds are collected, then split by each state's own type: 0 goes to the year
    // list and anything else to the script list.
    states.addAll(_system.getStates(0));
    states.addAll(_system.getStates(1));
    for(int i=0; i<states.size(); ++i) {
      StateReference sr = states.get(i);
      MutableTreeNode node = new StateReferenceTreeNode(sr);
      // The parent is set by hand instead of through add, because add would insert into whichever
      // list children currently names.
      node.setParent(this);
      if (sr.getState().getStateType() == 0) {
        _yearStateChildren.add(node);
      } else {
        _scriptStateChildren.add(node);
      }
    }
  }

  public void save() {
    // Saves both lists whatever the current filter is.
    save(_yearStateChildren);
    save(_scriptStateChildren);
  }
  private void save(List children) {
    if (children == null) {
      return;
    }
    for (int i=0; i<children.size(); ++i) {
      // setSystem only creates StateReferenceTreeNode children, and any other node type would fail
      // this cast.
      StateReferenceTreeNode node = (StateReferenceTreeNode)children.get(i);
      node.save();
    }
  }


  /**
   * Revise type definition used to display and allow selection of scenarios and plots
   * @param typeDefinition the new type definition
   */
  void setTypeDefinition(TypeDefinition typeDefinition) {
    this._typeDefinition = typeDefinition;
  }
}
