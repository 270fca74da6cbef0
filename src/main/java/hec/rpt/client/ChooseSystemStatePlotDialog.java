/*
 * Lets the user move flow components between state references of the current project using two
 * trees. The left tree is the source and the right tree is the target. fillForm builds a separate
 * ProjectTreeNode root for each tree over the same project, and each side's radio buttons set that
 * root's state filter and refresh its tree. Add and Add All run a MoveFlowComponent command
 * against the right tree and push each successful command onto an undo stack, which Undo pops. OK
 * and Apply save the right root, clear the undo stack and trigger a recompute, asking for
 * confirmation first when a base flow component has been moved. setVisible restores the window
 * geometry from the application properties and writes it back.
 */
package hec.rpt.client;

import hec.rpt.action.Command;
import hec.rpt.action.MoveFlowComponent;
import hec.rpt.model.Project;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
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

public class ChooseSystemStatePlotDialog extends RmaJDialog implements ItemListener {
    
	/**
	 * Source tree: its selection supplies the node or state reference whose components are moved.
	 */
	JTree _systemTreeLeft;
	/**
	 * Target tree: the selected state reference receives the moved components, and its root is the
	 * one that gets saved.
	 */
	JTree _systemTreeRight;
	
	final JButton _addButton = new JButton("Add >");
	final JButton _addAllButton = new JButton("Add All >");
	final JButton _removeButton = new JButton("< Remove");
	final JButton _removeAllButton = new JButton("< Remove All");
	final JButton _undoButton = new JButton("Undo");


	/**
	 * Preferred size shared by both tree scroll panes, so the two sides start out equal in size.
	 */
	private final Dimension TREE_PREFERRED_SIZE = new Dimension(250,150);
	
	JRadioButton _waterYearLeftRadio;
	JRadioButton _scriptLeftRadio;
	
	JRadioButton _waterYearRightRadio;
	JRadioButton _scriptRightRadio;
	
	/**
	 * Roots for the two trees. Both stay null until fillForm runs, and itemStateChanged and
	 * saveForm dereference them.
	 */
	ProjectTreeNode _leftTreeRootNode;
	ProjectTreeNode _righttreeRootNode;
	
	/**
	 * Holds Command objects with the newest on top. It is cleared when the dialog is shown, saved
	 * or cancelled, so Undo only reaches moves made since then.
	 */
	final Stack _undoList = new Stack();
	
	/**
	 * Routes each button's action to the private handler named in the string, so those strings
	 * must keep matching the method names below.
	 */
	ReflectMultiListener _rml = new ReflectMultiListener();
	
	/**
	 * Set from outside through setBaseFlowComponentMoved. While it is true, OK and Apply show an
	 * overwrite warning, and it is reset only after the user agrees.
	 */
	boolean _baseFlowCompMoved = false;
	
	public ChooseSystemStatePlotDialog(Window w, String title, boolean modal) {
		super(w, title, modal);
		buildControls();
	}
	
	public ChooseSystemStatePlotDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		buildControls();
	}
	
	/**
	 * Content pane grid: column 0 holds the left side, column 1 the move buttons and column 2 the
	 * right side. Row 1 holds the filter radios, row 2 the trees, and row 10 the command panel
	 * across all three columns.
	 */
	private void buildControls() {
		GridBagConstraints gbc = new GridBagConstraints();
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		//define state by panel for which side
		JPanel defineStateLeftPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;gbc.insets=RmaInsets.INSETS0000;
		cp.add(defineStateLeftPanel,gbc);
		JLabel label = new JLabel("Define State By:");
		_waterYearLeftRadio = new JRadioButton("Water Year");
		_scriptLeftRadio = new JRadioButton("Script");
		_waterYearLeftRadio.setMargin(RmaInsets.INSETS0000);
		_scriptLeftRadio.setMargin(RmaInsets.INSETS0000);
		gbc.gridx = 0; gbc.gridy = 0;gbc.gridwidth=2;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateLeftPanel.add(label,gbc);		
		gbc.gridx = 0; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateLeftPanel.add(_waterYearLeftRadio,gbc);
		gbc.gridx = 1; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateLeftPanel.add(_scriptLeftRadio,gbc);
		ButtonGroup leftGroup = new ButtonGroup();
		leftGroup.add(_waterYearLeftRadio);
		leftGroup.add(_scriptLeftRadio);
		//tree
		_systemTreeLeft = new JTree();
		gbc.gridx = 0; gbc.gridy = 2;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;gbc.insets=RmaInsets.INSETS5500;
		JScrollPane sp = new JScrollPane(_systemTreeLeft);
		sp.setPreferredSize(TREE_PREFERRED_SIZE);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		cp.add(sp,gbc);
		//control panel
		JPanel controlPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 1; gbc.gridy = 2;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.VERTICAL;gbc.insets=RmaInsets.INSETS0000;
		cp.add(controlPanel,gbc);
		this._addButton.addActionListener(_rml.add(this,_addButton,"addButtonActionPerformed")); //NOI18N
		this._addAllButton.addActionListener(_rml.add(this,_addAllButton,"addAllButtonActionPerformed")); //NOI18N
		this._removeButton.addActionListener(_rml.add(this,_removeButton,"removeButtonActionPerformed")); //NOI18N
		this._removeAllButton.addActionListener(_rml.add(this,_removeAllButton,"removeAllButtonActionPerformed")); //NOI18N
		this._undoButton.addActionListener(_rml.add(this,_undoButton,"undoButtonActionPerformed")); //NOI18N
		// Action listeners belong to the button, not its model, so the handler registered just
		// above keeps firing after the model is replaced.
		this._undoButton.setModel(new UndoButtonModel());
		// Gives all five move and undo buttons the same preferred size as Add All, so the button
		// column lines up.
		Dimension d = this._addAllButton.getPreferredSize();
		this._addButton.setPreferredSize(d);
		this._undoButton.setPreferredSize(d);
		this._removeButton.setPreferredSize(d);
		this._removeAllButton.setPreferredSize(d);
		gbc.gridx = 0; gbc.gridy = 0;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		controlPanel.add(this._addButton,gbc);
		gbc.gridx = 0; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		controlPanel.add(this._addAllButton,gbc);
		gbc.gridx = 0; gbc.gridy = 2;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		controlPanel.add(this._removeButton,gbc);
		gbc.gridx = 3; gbc.gridy = 4;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		controlPanel.add(this._removeAllButton,gbc);
		gbc.gridx = 0; gbc.gridy = 4;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		controlPanel.add(this._undoButton,gbc);
		//define state by panel for which side
		JPanel defineStateRightPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 2; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;gbc.insets=RmaInsets.INSETS0000;
		cp.add(defineStateRightPanel,gbc);
		label = new JLabel("Define State By:");
		_waterYearRightRadio = new JRadioButton("Water Year");
		_scriptRightRadio = new JRadioButton("Script");
		_waterYearRightRadio.setMargin(RmaInsets.INSETS0000);
		_scriptRightRadio.setMargin(RmaInsets.INSETS0000);
		gbc.gridx = 0; gbc.gridy = 0;gbc.gridwidth=2;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateRightPanel.add(label,gbc);
		gbc.gridx = 0; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=0.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateRightPanel.add(_waterYearRightRadio,gbc);
		gbc.gridx = 1; gbc.gridy = 1;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;gbc.insets=RmaInsets.INSETS5500;
		defineStateRightPanel.add(_scriptRightRadio,gbc);
		ButtonGroup rightGroup = new ButtonGroup();
		rightGroup.add(_waterYearRightRadio);
		rightGroup.add(_scriptRightRadio);
		//tree
		_systemTreeRight = new JTree();
		gbc.gridx = 2; gbc.gridy = 2;gbc.gridwidth=1;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.BOTH;gbc.insets=RmaInsets.INSETS5505;
		JScrollPane sp2 = new JScrollPane(_systemTreeRight);
		sp2.setPreferredSize(TREE_PREFERRED_SIZE);
        sp2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		cp.add(sp2,gbc);
		//ok apply cancel buttons
        ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
        gbc.gridx = 0; gbc.gridy = 10;gbc.gridwidth=3;gbc.gridheight=1;gbc.weightx=1.0;gbc.weighty=0.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;gbc.insets=RmaInsets.INSETS5555;
        cp.add(cmdPanel,gbc);
        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
        public void buttonCmdActionPerformed(ActionEvent e) {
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
            default:
                break;
            }
        }
        });
        // The add buttons stay off until FlowTreeSelectionListener sees valid selections in both
        // trees, and Undo stays off until a command has been pushed.
        this._addAllButton.setEnabled(false);
        this._addButton.setEnabled(false);
        this._undoButton.setEnabled(false);
        // One listener serves both trees because the enablement rule depends on the selections in
        // both of them, whichever tree changed.
        FlowTreeSelectionListener listener = new FlowTreeSelectionListener();
        _systemTreeRight.addTreeSelectionListener(listener);
        _systemTreeLeft.addTreeSelectionListener(listener);
        // The default radios are selected before the item listeners are attached, so this does not
        // call itemStateChanged while the tree roots are still null.
        _waterYearLeftRadio.setSelected(true);
        _waterYearRightRadio.setSelected(true);
        _waterYearLeftRadio	.addItemListener(this);
       	_scriptLeftRadio.addItemListener(this);
       	_waterYearRightRadio.addItemListener(this);
       	_scriptRightRadio.addItemListener(this);
	}
	
	@Override
	public void itemStateChanged (ItemEvent event) {
		if (event.getStateChange()==ItemEvent.DESELECTED) {
			return;
		}
		Object src = event.getSource();
		// filter type 0 = water year, 1 = script
		if (src == _waterYearLeftRadio) {
			_leftTreeRootNode.setStateFilterType(0);
			((DefaultTreeModel)_systemTreeLeft.getModel()).nodeStructureChanged(_leftTreeRootNode);
		}
		else if (src == _scriptLeftRadio) {
			_leftTreeRootNode.setStateFilterType(1);
			((DefaultTreeModel)_systemTreeLeft.getModel()).nodeStructureChanged(_leftTreeRootNode);
		}
		else if (src == _waterYearRightRadio) {
			_righttreeRootNode.setStateFilterType(0);
			((DefaultTreeModel)_systemTreeRight.getModel()).nodeStructureChanged(_righttreeRootNode);
		}
		else if (src == _scriptRightRadio) {
			_righttreeRootNode.setStateFilterType(1);
			((DefaultTreeModel)_systemTreeRight.getModel()).nodeStructureChanged(_righttreeRootNode);
		}
	}
	
	/**
	 * Saves only when something has changed. If the user declines the warning, the method returns
	 * before hiding, so the dialog stays open with the flag still set.
	 */
	public void okButtonActionPerformed(){
		if (isModified()) {
			if (_baseFlowCompMoved) {
				// Any result other than 0 is treated as a refusal and aborts the save.
				int results = RMAIO.postYesNoWarning(this,"This will overwrite existing low flow entries.","Message"); //NOI18N
				if (results != 0) {
					return;
				}
				_baseFlowCompMoved = false;
			}
			saveForm();
		}
		this.setVisible(false);
	}
	
	/**
	 * Unlike OK, this saves even when nothing is marked modified, and it leaves the dialog open.
	 */
	public void applyButtonActionPerformed() {
		if (_baseFlowCompMoved) {
			int results = RMAIO.postYesNoWarning(this,"This will overwrite existing low flow entries.","Message"); //NOI18N
			if (results != 0) {
				return;
			}
			else {
				_baseFlowCompMoved = false;
			}
		}
		saveForm();
	}
	
	/**
	 * Only the right root is saved, because the left tree is the source view. After a save the
	 * undo history is dropped, since the saved moves can no longer be undone here. Both trees are
	 * repainted, and the modified flag is cleared before the system control panel recomputes.
	 */
	private void saveForm() {
		_righttreeRootNode.save();
		_undoList.clear();
		_undoButton.setEnabled(false);
		
		_systemTreeLeft.repaint();
		_systemTreeRight.repaint();
		
		setModified(false);
		PulsinatorFrame.getFrame().getSystemControlPanel().recomputeVolTrk();
	}
	
	/**
	 * Clears the undo history without calling undoCommand on any command still on the stack, then
	 * hides the dialog.
	 */
	public void cancelButtonActionPerformed() {
		setModified(true);
		_undoList.clear();
		_undoButton.setEnabled(false);
		this.setVisible(false);
	}
	
	/**
	 * Needs a selection in both trees. The selected left node is moved from its parent state
	 * reference to the selected right state reference as a one-element list.
	 */
	private void addButtonActionPerformed() {
		TreePath rightTreePath = _systemTreeRight.getSelectionPath();
		TreePath leftTreePath = _systemTreeLeft.getSelectionPath();
		if (rightTreePath == null || leftTreePath == null) {
			return;
		}
		Object rightObject = rightTreePath.getLastPathComponent();
		Object leftObject = leftTreePath.getLastPathComponent();
		if (!(leftObject instanceof FlowTreeNode && !(leftObject instanceof BaseFlowTreeNode)) && !(rightObject instanceof StateReferenceTreeNode)) {
			return;
		}
		// The source state reference is taken as the left node's parent in the tree path, and the
		// cast assumes that parent is a StateReferenceTreeNode.
		StateReferenceTreeNode node = (StateReferenceTreeNode)leftTreePath.getParentPath().getLastPathComponent();
		List l = new ArrayList();
		l.add(leftObject);
		// The command receives the right tree so that it can update the target tree's model when
		// it runs or is undone.
		Command cmd = new MoveFlowComponent(_systemTreeRight,node,(StateReferenceTreeNode)rightObject,l);
	    // A command is pushed only when doCommand reports success, so Undo only reverses moves
	    // that actually took place.
	    if (cmd.doCommand()) {
	        _undoList.push(cmd);
	        _undoButton.setEnabled(true);
	        setModified(true);
	    }
	}
	
	/**
	 * Moves every child of the selected left state reference into the selected right one as a
	 * single command. For example, three children become one list of three and one undo entry that
	 * reverses all three.
	 */
	private void addAllButtonActionPerformed() {
	    TreePath rightTreePath = _systemTreeRight.getSelectionPath();
	    TreePath leftTreePath = _systemTreeLeft.getSelectionPath();
	    if (rightTreePath == null || leftTreePath == null) {
	        return;
	    }
	    Object rightObject = rightTreePath.getLastPathComponent();
	    Object leftObject = leftTreePath.getLastPathComponent();
	    if (!(rightObject instanceof StateReferenceTreeNode) && !(leftObject instanceof StateReferenceTreeNode)) {
	        return;
	    }
	    TreeNode treeNode = (TreeNode) leftObject;
	    List l = new ArrayList();
		// The children are copied into a list before the command runs, so the list does not change
		// while the nodes are being moved.
		for (int i = 0; i<treeNode.getChildCount(); i++) {
		    l.add(treeNode.getChildAt(i));
		}
		Command cmd = new MoveFlowComponent(_systemTreeRight,(StateReferenceTreeNode)leftObject,(StateReferenceTreeNode)rightObject,l);
	    if (cmd.doCommand()) {
	        _undoList.push(cmd);
	        _undoButton.setEnabled(true);
	        setModified(true);
	    }
	}
	
	/**
	 * Reverses the most recent command first. The modified flag follows whether any commands
	 * remain: after two adds, one undo leaves the dialog modified and a second undo clears the
	 * flag.
	 */
	private void undoButtonActionPerformed() {
	    if (_undoList.empty()) {
	        return;
	    }
	    Command cmd = (Command)_undoList.pop();
	    cmd.undoCommand();
	    _undoButton.setEnabled(!_undoList.empty());
	    setModified(!_undoList.empty());
	}
	
	public void setBaseFlowComponentMoved (boolean b) {
	    _baseFlowCompMoved = b;
	}
	
	public boolean isBaseFlowCompMoved() {
		return _baseFlowCompMoved;
	}
	
	/**
	 * Builds new roots on every call, each starting with filter 0 to match the water-year radios.
	 * The two sides are separate node objects over the same current project. Hiding the root shows
	 * its children as the top level, and the form ends up unmodified.
	 */
	public void fillForm() {
		Project project = Project.getCurrentProject();
		
		_leftTreeRootNode =  new ProjectTreeNode(0);
		_leftTreeRootNode.setProject(project);
		_waterYearLeftRadio.setSelected(true);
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
	 * When showing, the undo stack is cleared and the saved position is applied only if both
	 * coordinates are valid and lie on the screen. A valid saved width or height replaces the
	 * preferred one, and setSize is called only when the saved size fits the screen and both
	 * dimensions exceed 100. For example, a saved 600 by 400 on a 1920 by 1080 screen gives
	 * setSize(600, 400).
	 */
	public void setVisible(boolean b) {
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		if(b) {
			_undoList.clear();
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle rectSize = new Rectangle(size);
			String value = properties.getProperty("ImportFlowWindow.position.x"); //NOI18N
			int ix = RMAIO.parseInt(value);
		
			value = properties.getProperty("ImportFlowWindow.position.y"); //NOI18N
			int iy = RMAIO.parseInt(value);
			if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy) && rectSize.contains(ix, iy)) {
				setLocation(ix,iy);
			}
		
		// check for the size to be good.
			Dimension prefSize = getPreferredSize();
			int width = prefSize.width;
			int height = prefSize.height;
			value = properties.getProperty("ImportFlowWindow.size.width"); //NOI18N
			int w = RMAIO.parseInt(value);
			value = properties.getProperty("ImportFlowWindow.size.height"); //NOI18N
			int h = RMAIO.parseInt(value);
			if (RMAConst.isValidValue(w)) {
				width = w;
			}
			if (RMAConst.isValidValue(h)) {
				height = h;
			}
			if (rectSize.contains(new Rectangle(w,h)) && w > 100 && h > 100) {
				setSize(width,height);
			}
		}
		// Geometry is set before the dialog becomes visible, and on hiding it is read after the
		// window is hidden. The values are saved under the ImportFlowWindow property keys.
		super.setVisible(b);
		if(!b) {
			Dimension d = getSize();
			Point p = getLocation();
			properties.put("ImportFlowWindow.position.x",RMAIO.toString(p.x)); //NOI18N
			properties.put("ImportFlowWindow.position.y",RMAIO.toString(p.y)); //NOI18N
			properties.put("ImportFlowWindow.size.width",RMAIO.toString(d.width)); //NOI18N
			properties.put("ImportFlowWindow.size.height",RMAIO.toString(d.height)); //NOI18N
			
		}
	}
	/**
	 * Enables Add when the right selection is a state reference and the left one is a flow or base
	 * flow node. Enables Add All when both selections are state references. When either tree has
	 * no selection it returns without changing anything, so the buttons keep their previous state.
	 */
	private class FlowTreeSelectionListener implements TreeSelectionListener {
		
		public void valueChanged(TreeSelectionEvent e) {
			TreePath rightPath = _systemTreeRight.getSelectionPath();
			TreePath leftPath  = _systemTreeLeft.getSelectionPath();
			if (rightPath == null || leftPath == null) {
				return;
			}		
			Object rightObject = rightPath.getLastPathComponent();
			Object leftObject  = leftPath.getLastPathComponent();
			boolean rightIsStateRef = rightObject instanceof StateReferenceTreeNode;
			_addButton.setEnabled(rightIsStateRef && (leftObject instanceof FlowTreeNode ||leftObject instanceof BaseFlowTreeNode));
			_addAllButton.setEnabled(rightIsStateRef && (leftObject instanceof StateReferenceTreeNode));
		}
	}
	
	private class UndoButtonModel extends DefaultButtonModel {
		public UndoButtonModel() {
			super();
			
		}
		
		public boolean isEnabled() {
			return super.isEnabled();
		}
	}
}
