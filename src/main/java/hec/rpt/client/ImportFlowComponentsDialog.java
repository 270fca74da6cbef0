/*
 * Lets the user copy flow components from one view of the current project into state reference
 * nodes of a second view, then save the result. Two JTrees each get their own ProjectTreeNode root
 * in fillForm, and each tree's radio pair sets that root's state filter type. A selection listener
 * enables Add or Add All only when the selections in both trees fit. Each move is a
 * MoveFlowComponent command pushed on an undo stack. Apply or OK saves only the right root, clears
 * the stack, and recomputes the system control panel; showing and hiding the dialog loads and
 * stores its geometry in PulsinatorProperties.
 */
package hec.rpt.client;

import hec.rpt.action.Command;
import hec.rpt.action.MoveFlowComponent;
import hec.rpt.model.Project;
import hec.rpt.model.TypeDefinition;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class ImportFlowComponentsDialog extends RmaJDialog implements ItemListener {
	
	/**
	 * Source tree on the left and target tree on the right; both stay empty until fillForm gives
	 * them models.
	 */
	JTree _systemTreeLeft;
	JTree _systemTreeRight;
	
	/**
	 * Disabled at first; FlowTreeSelectionListener turns them on and off from the current
	 * selections in both trees.
	 */
	final JButton _addButton = new JButton("Add >");
	final JButton _addAllButton = new JButton("Add All >");
	final JButton _undoButton = new JButton("Undo");
	
	/**
	 * Shared by both scroll panes, so the two trees start at the same size.
	 */
	private final Dimension TREE_PREFERRED_SIZE = new Dimension(250,150);
	JRadioButton _waterYearLeftRadio;
	JRadioButton _scriptLeftRadio;
	JRadioButton _waterYearRightRadio;
	JRadioButton _scriptRightRadio;
	  
	/**
	 * Roots created in fillForm; itemStateChanged and saveForm dereference them, so fillForm must
	 * run before either is used.
	 */
	ProjectTreeNode _leftTreeRootNode; 
	ProjectTreeNode _righttreeRootNode; 
	
	/**
	 * Holds the executed Command objects, newest on top; it is cleared by saveForm, cancel and
	 * every showing of the dialog.
	 */
	final Stack _undoList = new Stack();
	/**
	 * Routes each button's action to a method of this dialog; the string passed to add matches the
	 * handler method's name below.
	 */
	ReflectMultiListener _rml = new ReflectMultiListener();
	
	/**
	 * When true, Apply and OK ask the user to confirm before saving; it is set from outside
	 * through setBaseFlowComponentMoved.
	 */
	boolean _baseFlowCompMoved = false;
		
	/**
	 * Builds the controls only; the trees get content later, when fillForm is called.
	 */
	public ImportFlowComponentsDialog(Frame parent, boolean modal) {
		super(parent, modal);
		buildControls();
	}
	

  /**
   * Lays out a three-column grid: left tree in column 0, move buttons in column 1, right tree in
   * column 2, with the radio panels in row 1, trees in row 2 and the command panel below.
   */
  private void buildControls() {
  	GridBagConstraints gbc = new GridBagConstraints();
  	
  	Container cp = getContentPane();
  	
    setTitle("Import Component");
    cp.setLayout(new GridBagLayout());
        
    //topleftpanel - defines state by    
    JPanel defineStateLeftPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.HORIZONTAL;
   	gbc.insets = RmaInsets.INSETS0000;
   	cp.add(defineStateLeftPanel, gbc);
   	
    JLabel label = new JLabel("Define State By:");
    _waterYearLeftRadio = new JRadioButton("Water Year");
    _scriptLeftRadio = new JRadioButton("Script");
    
    _waterYearLeftRadio.setMargin(RmaInsets.INSETS0000);
    _scriptLeftRadio.setMargin(RmaInsets.INSETS0000);
    
    gbc.gridx = 0;
    gbc.gridy = 0;
   	gbc.gridwidth = 2;
   	gbc.gridheight = 1;
   	gbc.weightx = 0.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateLeftPanel.add(label, gbc);
 
    gbc.gridx = 0;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 0.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateLeftPanel.add(_waterYearLeftRadio, gbc);
   	
    gbc.gridx = 1;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateLeftPanel.add(_scriptLeftRadio, gbc);
   	
   	ButtonGroup leftGroup = new ButtonGroup();
   	leftGroup.add(_waterYearLeftRadio);
   	leftGroup.add(_scriptLeftRadio);
         	    

    _systemTreeLeft = new JTree();
    
    gbc.gridx = 0;
    gbc.gridy = 2;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 1.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.BOTH;   	
   	gbc.insets = RmaInsets.INSETS5500;
   	
    // Vertical scroll bar always shown so the tree width does not shift as nodes expand or
    // collapse.
    JScrollPane sp = new JScrollPane(_systemTreeLeft);
    sp.setPreferredSize(TREE_PREFERRED_SIZE);
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
   	cp.add(sp, gbc);
      	    	

    // Weighty 1 gives this column the full height, so the buttons below can be placed relative to
    // its middle.
    JPanel controlPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 1;
    gbc.gridy = 2;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 0.00;
   	gbc.weighty = 1.00;
   	gbc.anchor = GridBagConstraints.NORTH;
   	gbc.fill = GridBagConstraints.VERTICAL;
   	gbc.insets = RmaInsets.INSETS0000;
   	cp.add(controlPanel, gbc);
   	

  _addButton.addActionListener(_rml.add(this, _addButton, "addButtonActionPerformed"));
  _addAllButton.addActionListener(_rml.add(this, _addAllButton, "addAllButtonActionPerformed"));
  
  _undoButton.addActionListener(_rml.add(this, _undoButton, "undoButtonActionPerformed"));
  _undoButton.setModel(new UndoButtonModel());
  // Add and Undo take the preferred size of Add All, the widest label, so the three buttons line
  // up at one width.
  Dimension d = _addAllButton.getPreferredSize();
  _addButton.setPreferredSize(d);
  _undoButton.setPreferredSize(d);

   
   gbc.gridx = 0;
   gbc.gridy = 0;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gbc.weightx = 0.00;
   gbc.weighty = 1.00;
   // Add is pushed to the bottom of the upper half and Undo to the top of the lower half, keeping
   // the three buttons grouped around the vertical middle.
   gbc.anchor = GridBagConstraints.SOUTH;
   gbc.fill = GridBagConstraints.NONE;
   gbc.insets = RmaInsets.INSETS5500;
	 controlPanel.add(_addButton, gbc);
 
   gbc.gridx = 0;
   gbc.gridy = 1;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gbc.weightx = 0.00;
   gbc.weighty = 0.00;
   gbc.anchor = GridBagConstraints.CENTER;
   gbc.fill = GridBagConstraints.NONE;
   gbc.insets = RmaInsets.INSETS5500;
	 controlPanel.add(_addAllButton, gbc);

   gbc.gridx = 0;
   gbc.gridy = 2;
   gbc.gridwidth = 1;
   gbc.gridheight = 1;
   gbc.weightx = 0.00;
   gbc.weighty = 1.00;
   gbc.anchor = GridBagConstraints.NORTH;
   gbc.fill = GridBagConstraints.NONE;
   gbc.insets = RmaInsets.INSETS5500;
	 controlPanel.add(_undoButton, gbc);
	   
  
  
    //toprightpanel - defines state by    
    JPanel defineStateRightPanel = new JPanel(new GridBagLayout());
    gbc.gridx = 2;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.HORIZONTAL;
   	gbc.insets = RmaInsets.INSETS0000;
   	cp.add(defineStateRightPanel, gbc);
   	
    label = new JLabel("Define State By:");
    _waterYearRightRadio = new JRadioButton("Water Year");
    _scriptRightRadio = new JRadioButton("Script");
    
    _waterYearRightRadio.setMargin(RmaInsets.INSETS0000);
    _scriptRightRadio.setMargin(RmaInsets.INSETS0000);
    
    gbc.gridx = 0;
    gbc.gridy = 0;
   	gbc.gridwidth = 2;
   	gbc.gridheight = 1;
   	gbc.weightx = 0.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateRightPanel.add(label, gbc);
 
    gbc.gridx = 0;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 0.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateRightPanel.add(_waterYearRightRadio, gbc);
   	
    gbc.gridx = 1;
    gbc.gridy = 1;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.NORTHWEST;
   	gbc.fill = GridBagConstraints.NONE;
  	gbc.insets = RmaInsets.INSETS5500;
   	defineStateRightPanel.add(_scriptRightRadio, gbc);
   	
   	ButtonGroup rightGroup = new ButtonGroup();
   	rightGroup.add(_waterYearRightRadio);
   	rightGroup.add(_scriptRightRadio);
        
    _systemTreeRight = new JTree();
    gbc.gridx = 2;
    gbc.gridy = 2;
   	gbc.gridwidth = 1;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 1.00;
   	gbc.anchor = GridBagConstraints.NORTHEAST;
   	gbc.fill = GridBagConstraints.BOTH;   	
   	gbc.insets = RmaInsets.INSETS5505;
   	
    sp = new JScrollPane(_systemTreeRight);
    sp.setPreferredSize(TREE_PREFERRED_SIZE);
   	sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    cp.add(sp, gbc);
      	  

    // apply, ok and cancel buttons
    ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
    gbc.gridx = 0;
    // Row 10 just puts the command panel below the tree row; the rows between are empty.
    gbc.gridy = 10;
   	gbc.gridwidth = 3;
   	gbc.gridheight = 1;
   	gbc.weightx = 1.00;
   	gbc.weighty = 0.00;
   	gbc.anchor = GridBagConstraints.SOUTHWEST;
   	gbc.fill = GridBagConstraints.HORIZONTAL;
   	gbc.insets = RmaInsets.INSETS5555;
   	cp.add(cmdPanel, gbc);
   	
   	cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
   		public void buttonCmdActionPerformed(ActionEvent e) {
   			// Only IDs 2, 4 and 8 are handled; any other command ID is ignored.
   			switch (e.getID()) {
       		case 2: // apply
       			applyButtonActionPerformed();
          	break;
          case 4: // cancel
         		cancelButtonActionPerformed();
          	break;
          case 8: // ok
         		okButtonActionPerformed();
          	break;
   			}
   		}
   	});

   	
   	
   	// Nothing is selected yet, so moves and undo start disabled.
   	_addAllButton.setEnabled(false);
   	_addButton.setEnabled(false);
   	_undoButton.setEnabled(false);  	
	
   	// One listener instance serves both trees, because each decision depends on the selections in
   	// both.
   	FlowTreeSelectionListener listener = new FlowTreeSelectionListener();
    _systemTreeRight.addTreeSelectionListener(listener);
    _systemTreeLeft.addTreeSelectionListener(listener);
    
    // Default selection is set before the item listeners are added, so it fires no
    // itemStateChanged while the roots are still null.
    _waterYearLeftRadio.setSelected(true);
    _waterYearRightRadio.setSelected(true);
    
    _waterYearLeftRadio.addItemListener(this);
    _scriptLeftRadio.addItemListener(this);
    _waterYearRightRadio.addItemListener(this);
    _scriptRightRadio.addItemListener(this);
   	
  }
   
  /**
   * Switching a radio pair sets that tree's root filter (0 for Water Year, 1 for Script), then
   * nodeStructureChanged makes the tree reload the root's children under the new filter.
   */
  public void itemStateChanged(ItemEvent event) {
  	// A switch within a button group fires DESELECTED for the old button and SELECTED for the new
  	// one; ignoring the first gives one reload per switch.
  	if (event.getStateChange() == ItemEvent.DESELECTED) {
  		return;
  	}
  	Object src = event.getSource();
  	
  	// filter type 0 is water year, 1 is script
  	if (src == _waterYearLeftRadio) {
  		_leftTreeRootNode.setStateFilterType(0);
      ((DefaultTreeModel) _systemTreeLeft.getModel()).nodeStructureChanged(_leftTreeRootNode);
  	} else if (src == _scriptLeftRadio) {
  		_leftTreeRootNode.setStateFilterType(1);
      ((DefaultTreeModel) _systemTreeLeft.getModel()).nodeStructureChanged(_leftTreeRootNode);
  	} else if (src == _waterYearRightRadio) {
  		_righttreeRootNode.setStateFilterType(0);
      ((DefaultTreeModel) _systemTreeRight.getModel()).nodeStructureChanged(_righttreeRootNode);
  	} else if (src == _scriptRightRadio) {
  		_righttreeRootNode.setStateFilterType(1);
      ((DefaultTreeModel) _systemTreeRight.getModel()).nodeStructureChanged(_righttreeRootNode);
  	}
  }
  
  /**
   * Saves only if something changed, then hides the dialog; declining the warning returns early
   * and leaves the dialog open with nothing saved.
   */
  public void okButtonActionPerformed() {
    if (isModified()) {
    	if(_baseFlowCompMoved){
    		int results = RMAIO.postYesNoWarning(this, "This will overwrite existing low flow entries.", "Message");
    		if(results != JOptionPane.YES_OPTION){
    			return;
    		}
    		// Cleared after confirmation so a later Apply or OK does not ask again for the same
    		// move.
    		_baseFlowCompMoved = false;
    	}
   		saveForm();
    }
    setVisible(false);
  }
  
  /**
   * Unlike OK this does not check isModified, so it saves whenever the user allows it and keeps
   * the dialog open.
   */
  public void applyButtonActionPerformed() {
 		if(_baseFlowCompMoved){
 			int results = RMAIO.postYesNoWarning(this, "This will overwrite existing low flow entries.", "Message");
 			if(results != JOptionPane.YES_OPTION){
 				return;
 			}
 			_baseFlowCompMoved = false;
 		}
    saveForm();
  }
  
  /**
   * Left tree is only a source, so only the right root is saved.
   */
  private void saveForm() {
    _righttreeRootNode.save();
    // Saved moves are no longer undoable, so the history and the Undo button are reset.
    _undoList.clear();
    _undoButton.setEnabled(false);
    _systemTreeLeft.repaint();
    _systemTreeRight.repaint();
    setModified(false);
    // Runs after the save so the recompute sees the saved flow components.
    PulsinatorFrame.getFrame().getSystemControlPanel().recomputeVolTrk();
  }

  /**
   * Discards the undo history without calling undoCommand on its commands, then hides the dialog,
   * which stores its geometry.
   */
  public void cancelButtonActionPerformed() {
    setModified(true);
    _undoList.clear();
    _undoButton.setEnabled(false);
    setVisible(false);
  }

  /**
   * Moves the single selected left flow node under the selected right state reference node; the
   * enabling rules in FlowTreeSelectionListener decide when this can be reached.
   */
  private void addButtonActionPerformed() {
  	TreePath rightTreePath = _systemTreeRight.getSelectionPath();
  	TreePath leftTreePath = _systemTreeLeft.getSelectionPath();
  	Object rightObject = rightTreePath.getLastPathComponent();
  	Object leftObject = leftTreePath.getLastPathComponent();

  	if ((leftObject instanceof FlowTreeNode && !(leftObject instanceof BaseFlowTreeNode) )|| rightObject instanceof StateReferenceTreeNode )  {
    	// The source is the left node's parent, so the cast requires the flow node to sit directly
    	// under a StateReferenceTreeNode.
    	StateReferenceTreeNode node = (StateReferenceTreeNode)leftTreePath.getParentPath().getLastPathComponent();

    	List l = new ArrayList();
    	l.add(leftObject);
    	Command cmd = new MoveFlowComponent(_systemTreeRight, node, (StateReferenceTreeNode)rightObject, l);
    	// History and the modified flag change only when the command reports success; a failed
    	// move leaves both as they were.
    	if (cmd.doCommand()) {
    		_undoList.push(cmd);
    		_undoButton.setEnabled(true);
    		setModified(true);
    	}
    	return;
  	}  		
 }
  
  /**
   * Moves every child of the selected left state reference node under the selected right one as a
   * single undoable command.
   */
  private void addAllButtonActionPerformed() {
    	TreePath rightTreePath = _systemTreeRight.getSelectionPath();
    	TreePath leftTreePath = _systemTreeLeft.getSelectionPath();
    	// Returns when either tree has no selection, before any path is dereferenced.
    	if (rightTreePath == null || leftTreePath == null) {
    		return;
    	}
    	
    	Object rightObject = rightTreePath.getLastPathComponent();
    	Object leftObject = leftTreePath.getLastPathComponent();
    	if (!(rightObject instanceof StateReferenceTreeNode || leftObject instanceof StateReferenceTreeNode)) {
    		return;
    	}
    	TreeNode treeNode = (TreeNode) leftObject;
    	List l = new ArrayList();
    	// Children are copied into a list before the command runs, so the command gets a fixed set
    	// even if moving changes the child list.
    	for (int i = 0; i < treeNode.getChildCount(); i++) {
    		l.add(treeNode.getChildAt(i));
    	}
    	
    	Command cmd = new MoveFlowComponent(_systemTreeRight, (StateReferenceTreeNode)leftObject, (StateReferenceTreeNode)rightObject, l);
    	if (cmd.doCommand()) {
      		_undoList.push(cmd);
      		_undoButton.setEnabled(true);
      		setModified(true);
    	}
    	
  }
  
  /**
   * Undoes only the most recent command; e.g. after two moves, one undo leaves one command, so
   * Undo stays enabled and the form stays modified.
   */
  private void undoButtonActionPerformed() {
    if (_undoList.empty()) {
    	return;
    }
    Command cmd = (Command)_undoList.pop();
    cmd.undoCommand();
    _undoButton.setEnabled(!_undoList.empty());
    // Modified tracks whether any unsaved moves remain, so undoing every move back to the last
    // save clears the flag.
    setModified(!_undoList.empty());
	 }
  
  /**
   * Read by the Apply and OK confirmation; true makes the next save ask first.
   */
  public void setBaseFlowComponentMoved(boolean  b) {
  	_baseFlowCompMoved = b;
  }
  
  public boolean isBaseFlowCompMoved() {
  	return _baseFlowCompMoved;
  }
  
  /**
   * Builds fresh roots for the current project in both trees and resets both filters to Water
   * Year; the right root is created after its radio is reset.
   */
  public void fillForm() {
		Project project = Project.getCurrentProject();

    _leftTreeRootNode = new ProjectTreeNode(0);
    _leftTreeRootNode.setProject(project);
    _waterYearLeftRadio.setSelected(true);
    // Hidden root makes the project's children the visible top level.
    _systemTreeLeft.setRootVisible(false);
    _systemTreeLeft.setModel(new DefaultTreeModel(_leftTreeRootNode));
    
    _waterYearRightRadio.setSelected(true);
    _righttreeRootNode = new ProjectTreeNode(0);
    _righttreeRootNode.setProject(project);
    _systemTreeRight.setRootVisible(false);
    _systemTreeRight.setModel(new DefaultTreeModel(_righttreeRootNode));

    setModified(false);

  }

  /**
   * Showing restores the saved position and size before super.setVisible; hiding stores them after
   * the window is hidden.
   */
  public void setVisible(boolean b)  {
    PulsinatorProperties prop = PulsinatorProperties.getPulsinatorProperties();
    if (b) {
    	// Each showing starts with empty undo history.
    	_undoList.clear();
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle screenSize = new Rectangle(size);
			String value = prop.getProperty("ImportFlowWindow.position.x");

			int ix = RMAIO.parseInt(value);
			value = prop.getProperty("ImportFlowWindow.position.y");
			int iy = RMAIO.parseInt(value);
			// Saved position is used only if both values pass RMAConst.isValidValue and the point
			// lies on the screen, so a position saved on a screen no longer present is ignored.
			if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy) && screenSize.contains(ix, iy)) {
				setLocation(ix, iy);
			}

			// Width and height start at the preferred size and are replaced by each saved value
			// that passes the validity check.
			Dimension prefSize = getPreferredSize();
			int width = prefSize.width;
			int height = prefSize.height;
			value = prop.getProperty("ImportFlowWindow.size.width");
			int w = RMAIO.parseInt(value);
			value = prop.getProperty("ImportFlowWindow.size.height");
			int h = RMAIO.parseInt(value);
			if (RMAConst.isValidValue(w)) {
				width = w;
			}
			if (RMAConst.isValidValue(h)) {
				height = h;
			}
			// The check uses the raw saved values: for a 1920x1080 screen, a saved 800x600 passes
			// and sets 800x600, while 50x600 fails the 100-pixel minimum and keeps the current
			// size.
			if (screenSize.contains(new Rectangle(w, h)) && w > 100 && h > 100) {
				setSize(width, height);
			}
    }
  	
  	super.setVisible(b);
  	
  	// Stored after hiding, so the values are the final position and size the user left the dialog
  	// at.
  	if (!b) {
  		Dimension d = getSize();
  		Point p = getLocation();
  		prop.put("ImportFlowWindow.position.x", RMAIO.toString(p.x));
  		prop.put("ImportFlowWindow.position.y", RMAIO.toString(p.y));
  		prop.put("ImportFlowWindow.size.width", RMAIO.toString(d.width));
      prop.put("ImportFlowWindow.size.height", RMAIO.toString(d.height));
    }
  }
  
  /**
   * Recomputes both move buttons from the current selections in both trees on any selection
   * change.
   */
  private class FlowTreeSelectionListener implements TreeSelectionListener {
  	public FlowTreeSelectionListener() {
  		super();
  	}
  	
  	public void valueChanged(TreeSelectionEvent e) {
  		TreePath rightPath = _systemTreeRight.getSelectionPath();
    	TreePath leftPath = _systemTreeLeft.getSelectionPath();

    	// Both trees need a selection before either move is possible.
    	if (rightPath == null || leftPath == null) {
    		_addButton.setEnabled(false);
    		_addAllButton.setEnabled(false);
    		return;
    	}
    	
    	Object rightObject = rightPath.getLastPathComponent();
    	Object leftObject = leftPath.getLastPathComponent();
    	boolean rightIsStateRef = rightObject instanceof StateReferenceTreeNode;
    	
    	// do the tree items have matching system types?
    	boolean systemTypeMatch = false;
    	// Each side looks up its nearest SystemTreeNode ancestor; a node with none yields null and
    	// so no match.
    	SystemTreeNode rightSystemTreeNode = rightObject instanceof TreeNode?
    		findSystemTreeNode((TreeNode)rightObject) :
    		null;
    	SystemTreeNode leftSystemTreeNode = leftObject instanceof TreeNode?
        findSystemTreeNode((TreeNode)leftObject) :
        null;
    	if (rightSystemTreeNode != null && leftSystemTreeNode != null) {
    		TypeDefinition rightDefinition = rightSystemTreeNode.getTypeDefinition();
    		TypeDefinition leftDefinition = leftSystemTreeNode.getTypeDefinition();
    		if (rightDefinition != null && leftDefinition != null) {
    			// Objects.equals treats two null names as equal, so two definitions without names
    			// count as a match.
    			systemTypeMatch = Objects.equals(rightDefinition.getName(), leftDefinition.getName());
    		}
    	}
    	
    	// Add needs matching system types, a state reference target and a single flow or base flow
    	// node on the left.
    	_addButton.setEnabled(systemTypeMatch && rightIsStateRef && (leftObject instanceof FlowTreeNode || leftObject instanceof BaseFlowTreeNode));
    	// Add All needs the same match and target, with a whole state reference node selected on
    	// the left.
    	_addAllButton.setEnabled(systemTypeMatch && rightIsStateRef && leftObject instanceof StateReferenceTreeNode);
  	}
  }
  
  /**
   * Walks up the parent chain starting at the parent, so a SystemTreeNode passed in is never
   * returned for itself; returns null on reaching the root.
   */
  private SystemTreeNode findSystemTreeNode(TreeNode node) {
  	TreeNode treeNode = node.getParent();
  	if (treeNode == null) {
  		return null;
  	}
  	
  	if (treeNode instanceof SystemTreeNode) {
  		return (SystemTreeNode)treeNode;
  	}
  	
  	return findSystemTreeNode(treeNode);
  }
  
  /**
   * isEnabled just returns the DefaultButtonModel value, so Undo is enabled and disabled only
   * through setEnabled.
   */
  private class UndoButtonModel extends DefaultButtonModel {
  	public boolean isEnabled() {
  		return super.isEnabled();
  	}
  }
}
