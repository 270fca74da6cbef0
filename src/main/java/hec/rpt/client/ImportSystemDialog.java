/*
 * Modal dialog that copies systems from another project file into the current project. The left
 * tree shows the current project and the right tree shows a source project read from the file
 * picked with the open button. The import buttons gather system and type definition pairs from the
 * right tree and run a MoveSystemCommand against the left tree's root. Each successful command is
 * pushed onto an undo stack that Undo pops. Apply and OK call saveForm, which asks the left root
 * to save and then clears the stack. fillForm must run before the dialog is used, because it
 * creates the root nodes that the open, import and save handlers rely on.
 */
package hec.rpt.client;

import hec.rpt.action.Command;
import hec.rpt.action.MoveSystemCommand;
import hec.rpt.model.Pair;
import hec.rpt.model.Project;
import hec.rpt.model.System;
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
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.util.RMAConst;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

/**
 * UI dialog box for importing systems from another project into the current project.
 * Implemented as an RmaJDialog
 *
 */
public class ImportSystemDialog extends RmaJDialog {

    /**
     * Both labels are replaced with new instances in buildControls, and only those later instances
     * are placed in the layout.
     */
    JLabel _currentProjectLabel = new JLabel();
    JLabel _sourceProjectLabel = new JLabel();
    JTree _systemTreeLeft;
    JTree _systemTreeRight;
    /**
     * The "<" points at the left tree, because imports flow from the source tree on the right into
     * the current project on the left.
     */
    final JButton _addButton = new JButton("< Import");
    final JButton _addAllButton = new JButton("< Import All");
    final JButton _undoButton = new JButton("Undo");
    /**
     * One shared Dimension gives both tree scroll panes the same starting size.
     */
    private Dimension TREE_PREFERRED_SIZE = new Dimension(250, 150);
    /**
     * The left root holds the current project and the right root holds the source project; both
     * are null until fillForm creates them.
     */
    ProjectTreeNode _leftTreeRootNode;
    ProjectTreeNode _righttreeRootNode;
    /**
     * Raw stack of Command objects, one for each import that succeeded, newest on top; it is
     * cleared on show, cancel and a successful save.
     */
    final Stack _undoList = new Stack();
    /**
     * {0} receives the source project's file name, so the label reads "Source: " until a file is
     * opened.
     */
    MessageFormat _sourceProjectFmt = new MessageFormat("Source: {0}");

    /**
     * Creates the import system dialog
     */
    public ImportSystemDialog(Frame parent) {
        super(parent, true);
        buildControls();
    }

    /**
     * The single GridBagConstraints object is reused for every add, so each block resets every
     * field to keep values from the previous component from carrying over.
     */
    private void buildControls() {
        setTitle("Import System");
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel topPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        cp.add(topPanel, gbc);

        // fillForm later overwrites this text with the current project's file name, or with its
        // project name.
        _currentProjectLabel = new JLabel("XX");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(10, 5, 0, 0);
        topPanel.add(_currentProjectLabel, gbc);

        // Formatting with an empty argument keeps the label's layout height consistent before any
        // source is chosen.
        _sourceProjectLabel = new JLabel(_sourceProjectFmt.format(new String[]{""}));
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(10, 5, 0, 0);
        topPanel.add(_sourceProjectLabel, gbc);

        // The open button's handler uses _righttreeRootNode, so fillForm must have run before it
        // is pressed.
        final JButton openButton = new JButton(RmaImage.getImageIcon("Images/Open.gif"));
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        topPanel.add(openButton, gbc);
        openButton.addActionListener(e -> openButtonAction());

        _systemTreeLeft = new JTree();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = +1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5500;
        // Row 2 holds the left tree, the button column and the right tree; weighty +1 lets all
        // three grow vertically with the dialog.
        JScrollPane sp = new JScrollPane(_systemTreeLeft);
        sp.setPreferredSize(TREE_PREFERRED_SIZE);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        cp.add(sp, gbc);

        JPanel controlPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = +1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = RmaInsets.INSETS0000;
        cp.add(controlPanel, gbc);

        _addButton.addActionListener(e -> addButtonActionPerformed());
        _addAllButton.addActionListener(e -> addAllButtonActionPerformed());
        _undoButton.addActionListener(e -> undoButtonActionPerformed());

        // All three control buttons take the preferred size of the "< Import All" button, so they
        // share one width.
        Dimension d = _addAllButton.getPreferredSize();
        _addButton.setPreferredSize(d);
        _undoButton.setPreferredSize(d);

        // Add is anchored SOUTH in a row with weight 1 and Undo NORTH in another row with weight
        // 1, while the middle row has weight 0. Extra height is therefore split above and below,
        // and the trio stays vertically centred.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = +1;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        controlPanel.add(_addButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        controlPanel.add(_addAllButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = +1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        controlPanel.add(_undoButton, gbc);

        JPanel defineStateRightPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        cp.add(defineStateRightPanel, gbc);

        _systemTreeRight = new JTree();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = +1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        JScrollPane sp2 = new JScrollPane(_systemTreeRight);
        sp2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sp2.setPreferredSize(TREE_PREFERRED_SIZE);
        cp.add(sp2, gbc);

        // 14 = apply (2) | cancel (4) | OK (8) buttons
        final ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
        // gridy 10 only places the command panel below every other row; the empty rows between
        // take no space.
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = +1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        cp.add(cmdPanel, gbc);
        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
            @Override
            public void buttonCmdActionPerformed(ActionEvent e) {
                // The event ID carries the same bit value that was passed to ButtonCmdPanel for
                // that button.
                switch (e.getID()) {
                    case 2: // apply
                        applyButtonActionPerformed();
                        break;
                    case 4: // cancel
                        cancelButtonActionPerformed();
                        break;
                    case 8: // OK
                        okButtonActionPerformed();
                        break;
                    default:
                        break;
                }
            }

        });
        // Add stays disabled until something is selected in the right tree, and Undo until an
        // import command succeeds.
        _addButton.setEnabled(false);
        _undoButton.setEnabled(false);
        // Only the source tree is listened to, because only its selection drives the Add button.
        SourceTreeSelectionListener listener = new SourceTreeSelectionListener();
        _systemTreeRight.addTreeSelectionListener(listener);

    }

    /**
     * Rebuilds both trees with fresh roots each time it is called. The right root gets no project
     * here, so the right tree stays empty until a file is opened. The modified flag ends up false.
     */
    public void fillForm() {
        Project project = Project.getCurrentProject();

        _leftTreeRootNode = new NoStateChildrenProjectNode();
        _leftTreeRootNode.setIgnoreDefaultSystem(true);
        _leftTreeRootNode.setProject(project);
        _systemTreeLeft.setRootVisible(false);
        _systemTreeLeft.setModel(new DefaultTreeModel(_leftTreeRootNode));

        _righttreeRootNode = new NoStateChildrenProjectNode();
        _systemTreeRight.setRootVisible(false);
        _systemTreeRight.setModel(new DefaultTreeModel(_righttreeRootNode));

        File f = project.getFile();

        // A project with no file yet falls back to its name.
        _currentProjectLabel.setText((f != null) ? f.getName() : project.getName());
        _currentProjectLabel.revalidate();
        _currentProjectLabel.repaint();

        setModified(false);
    }

    /**
     * Any chooser result other than CANCEL_OPTION goes on to the null and directory checks below.
     */
    private void openButtonAction() {
        JFileChooser fileChooser = new JFileChooser();
        RMAFilenameFilter filter = PulsinatorConstants.PROJECT_FILTER;

        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        File currentDirectory = PulsinatorConstants.getRecentDirectory();
        fileChooser.setCurrentDirectory(currentDirectory);
        int retval = fileChooser.showOpenDialog(this);
        if (retval == JFileChooser.CANCEL_OPTION) {
            return;
        }

        // If they pressed ok with no file name, then treat this like
        // they pressed cancel.
        java.io.File f = null;
        // A null selection or a directory ends the action with no change to the dialog.
        if ((f = fileChooser.getSelectedFile()) == null || f.isDirectory()) {
            return;
        }

        // The parent directory is stored under "RecentDirectory" before the file is read, so it is
        // kept even if reading fails.
        java.io.File tempDir = f.getParentFile();
        PulsinatorProperties.getPulsinatorProperties().put("RecentDirectory", tempDir.getAbsolutePath());


        // A fresh Project is read from the chosen file. On IOException an error is posted and the
        // previous source label and right tree stay as they were.
        Project sourceProject = new Project();
        sourceProject.setFile(f);
        try {
            sourceProject.readData();
        } catch (IOException e) {
            RMAIO.postError(this, e.getMessage(), "Message");
            return;
        }
        _sourceProjectLabel.setText(_sourceProjectFmt.format(new String[]{f.getName()}));
        _sourceProjectLabel.revalidate();
        _sourceProjectLabel.repaint();
        // The flag is set before setProject, in the same order fillForm uses for the left root.
        _righttreeRootNode.setIgnoreDefaultSystem(true);
        _righttreeRootNode.setProject(sourceProject);
        ((DefaultTreeModel) _systemTreeRight.getModel()).nodeStructureChanged(_righttreeRootNode);
    }

    /**
     * {@inheritDoc}
     *
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {

        // On show, the undo stack is cleared and the saved geometry is restored. On hide, the
        // current geometry is written back to the properties.
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        if (visible) {
            _undoList.clear();


            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle screenSize = new Rectangle(size);
            //set position
            String value = properties.getProperty("ImportSystemWindow.position.x");
            int ix = RMAIO.parseInt(value);
            value = properties.getProperty("ImportSystemWindow.position.y");
            int iy = RMAIO.parseInt(value);

            // A saved position is used only if both coordinates are valid and the point lies on
            // the screen. Otherwise the dialog keeps whatever location it had.
            if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy) && screenSize.contains(ix, iy)) {
                setLocation(ix, iy);
            }
            //set size
            Dimension prefSize = getPreferredSize();
            int width = prefSize.width;
            int height = prefSize.height;

            value = properties.getProperty("ImportSystemWindow.size.width");
            int w = RMAIO.parseInt(value);
            value = properties.getProperty("ImportSystemWindow.size.height");
            int h = RMAIO.parseInt(value);
            if (RMAConst.isValidValue(w)) {
                width = w;
            }
            if (RMAConst.isValidValue(h)) {
                height = h;
            }

            // The test uses the raw saved w and h, not the fallbacks. For example, a saved 800x600
            // on a 1920x1080 screen fits and is over 100, so setSize(800, 600) runs; a saved
            // 50x600 fails the test and the current size is kept.
            if (screenSize.contains(new Rectangle(w, h)) && w > 100 && h > 100) {
                setSize(width, height);
            }
        }
        // The superclass call comes after the restore, so the dialog appears with its saved
        // bounds, and before the save, so the stored bounds are the final ones.
        super.setVisible(visible);
        if (!visible) {
            Dimension d = getSize();
            Point p = getLocation();
            properties.put("ImportSystemWindow.position.x", RMAIO.toString(p.x));
            properties.put("ImportSystemWindow.position.y", RMAIO.toString(p.y));
            properties.put("ImportSystemWindow.size.width", RMAIO.toString(d.width));
            properties.put("ImportSystemWindow.size.height", RMAIO.toString(d.height));
        }
    }

    /**
     * If saving fails, the dialog stays open with its pending imports and undo history intact.
     */
    private void okButtonActionPerformed() {
        if (isModified()) {
            if (!saveForm()) {
                return;
            }
        }
        setVisible(false);

    }

    /**
     * The saveForm result is ignored here and the dialog stays open either way.
     */
    private void applyButtonActionPerformed() {
        if (isModified()) {
            saveForm();
        }
    }

    /**
     * Clears the undo stack without calling undoCommand on its entries, sets the modified flag to
     * true, and hides the dialog.
     */
    public void cancelButtonActionPerformed() {
        setModified(true);
        _undoList.clear();
        _undoButton.setEnabled(false);
        setVisible(false);
    }

    /**
     * saveForm
     *
     * Saves the information currently in the form.
     */
    private boolean saveForm() {
        // Any nonzero result from save counts as failure. In that case the undo stack and modified
        // flag are left untouched, so the user can undo or retry.
        if (_leftTreeRootNode.save() != 0) {
            return false;
        }
        _undoList.clear();
        _undoButton.setEnabled(false);
        _systemTreeLeft.repaint();
        setModified(false);
        return true;
    }

    // Must use when no state display
    private class NoStateChildrenProjectNode extends ProjectTreeNode {

        public NoStateChildrenProjectNode() {
        }

        /**
         * Both trees use this root type, so every system node they create hides its state
         * children.
         */
        @Override
        public SystemTreeNode createSystemTreeNode() {
            SystemTreeNode node = super.createSystemTreeNode();
            node.setShowStates(false);
            return node;
        }
    }

    /**
     * Builds one pair for each selected path. If any selected path ends on a node that is not a
     * SystemTreeNode, the whole import is abandoned. For example, one system plus one other node
     * selected moves nothing.
     */
    private void addButtonActionPerformed() {
        TreePath[] rightTreePaths = _systemTreeRight.getSelectionPaths();
        if (rightTreePaths == null) {
            return;
        }
        Project sourceProject = _righttreeRootNode.getProject();
        sourceProject.getThumbnailPlotMarkerManager();

        List<Pair<System, TypeDefinition>> systemToMoveList = new ArrayList<Pair<System,TypeDefinition>>();
        for (int z = 0; z < rightTreePaths.length; z++) {
            Object rightObject = rightTreePaths[z].getLastPathComponent();
            if (!(rightObject instanceof SystemTreeNode)) {
                return;
            }
            System sourceSystem = ((SystemTreeNode) rightObject).getSystem();
            TypeDefinition sourceTypeDef = ((SystemTreeNode) rightObject).getTypeDefinition();
            Pair<System, TypeDefinition> p = Pair.of(sourceSystem, sourceTypeDef);
            systemToMoveList.add(p);
        }

       // The command receives the left tree and its root. It is pushed for undo only when
       // doCommand reports success.
       Command cmd = new MoveSystemCommand(_systemTreeLeft, _leftTreeRootNode, systemToMoveList);
        if (cmd.doCommand()) {
            _undoList.push(cmd);
            _undoButton.setEnabled(true);
            setModified(true);
        }
    }

    /**
     * Walks only the direct children of the right root and casts each one to SystemTreeNode. With
     * no source opened, the root has no children and an empty list reaches the command.
     */
    private void addAllButtonActionPerformed() {
         _righttreeRootNode.getProject();

        List<Pair<System, TypeDefinition>> systemToMoveList = new ArrayList<Pair<System,TypeDefinition>>();
        for (int i = 0; i < _righttreeRootNode.getChildCount(); i++) {
            SystemTreeNode node = (SystemTreeNode) _righttreeRootNode.getChildAt(i);
            System sourceSystem = node.getSystem();
            TypeDefinition sourceTypeDef = node.getTypeDefinition();
            Pair<System, TypeDefinition> p = Pair.of(sourceSystem, sourceTypeDef);
            systemToMoveList.add(p);
        }

        Command cmd = new MoveSystemCommand(_systemTreeLeft,  _leftTreeRootNode, systemToMoveList);
        if (cmd.doCommand()) {
            _undoList.push(cmd);
            _undoButton.setEnabled(true);
            setModified(true);
        }
    }

    /**
     * Pops and undoes the newest command. The Undo button and modified flag then follow whether
     * any entries remain. For example, after two imports, one undo leaves the form modified and a
     * second undo clears it.
     */
    private void undoButtonActionPerformed() {
        if (_undoList.empty()) {
            return;
        }
        Command cmd = (Command) _undoList.pop();
        cmd.undoCommand();
        _undoButton.setEnabled(!_undoList.empty());
        setModified(!_undoList.empty());

    }

    private class SourceTreeSelectionListener implements TreeSelectionListener {

        public SourceTreeSelectionListener() {
        }

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // Reads the tree's current selection rather than the event, so clearing the selection
            // disables Add.
            TreePath rightPath = _systemTreeRight.getSelectionPath();
            _addButton.setEnabled(rightPath != null);

        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launch. It loads a fixed project file, makes it current, and then calls pack
        // before fillForm and setVisible.
        Project project = new Project();

        project.setFile(new File("C:/Documents and Settings/user/Desktop/Pulsinator/DSSTester 3-1.eco"));
        try {
            project.readData();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Project.setCurrentProject(project);
        ImportSystemDialog dialog = new ImportSystemDialog(null);
        dialog.setLocation(250, 250);
        dialog.pack();
        dialog.fillForm();
        dialog.setVisible(true);
    }
}
