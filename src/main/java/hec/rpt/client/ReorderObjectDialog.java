/*
 * Shows a list of items in a dialog and lets the user move the selected items up or down with two
 * arrow buttons. setObjectList loads a copy of the caller's items, and getObjects returns the
 * current order as a new list. OK and Cancel both hide the dialog; the canceled flag, which a
 * window close also sets, tells the caller whether to use the new order. A caller can set a custom
 * cell renderer, and main shows a small demo.
 */
package hec.rpt.client;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;

public class ReorderObjectDialog<T> extends RmaJDialog
{
    private boolean _canceled=false;
    JList _objectList;
    RmaListModel<T> _objectListModel;
    JButton _moveUpButton;
    JButton _moveDownButton;
    ButtonCmdPanel _buttonCmdPanel;

    public ReorderObjectDialog(Window parent, String title, ModalityType type)
    {
        super(parent, title, type);
        try
        {
            // A failure while building is reported in a message box owned by the parent, and the
            // dialog object is still created.
            buildComponents();
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    private void buildComponents() throws IOException
    {
        setLayout(new GridBagLayout());
        _objectList = new JList();
        _objectListModel = new RmaListModel(false);
        _objectList.setModel(_objectListModel);
        JScrollPane scrollPane = new JScrollPane(_objectList);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The vertical scroll bar is always shown, so the list width does not shift as items are
        // added.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        GridBagConstraints gridBagConstraints =new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0);
        add(scrollPane, gridBagConstraints);

        JPanel panel =new JPanel(new GridBagLayout());
        // The arrow buttons sit in their own column on the right, which fills vertically but does
        // not widen.
        gridBagConstraints =new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0, 0);
        add(panel, gridBagConstraints);
        _moveUpButton =new JButton("");
        _moveUpButton.setToolTipText("Move up");
        _moveUpButton.addActionListener(e -> moveSelectedItemUp());
        try
        {
            // The icon is read from the classpath; if reading fails, the button stays blank and
            // only its tooltip identifies it.
            BufferedImage read = ImageIO.read(ClassLoader.getSystemResource("images/icons/rpt/UpArrow25x15.png"));
            _moveUpButton.setIcon(new ImageIcon(read));
        }
        catch (IOException ex)
        {
            // the button is left without an icon
        }
        gridBagConstraints =new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0);
        panel.add(_moveUpButton, gridBagConstraints);
        _moveDownButton =new JButton("");
        _moveDownButton.setToolTipText("Move down");
        _moveDownButton.addActionListener(e -> moveSelectedItemDown());
        try
        {
            BufferedImage read = ImageIO.read(ClassLoader.getSystemResource("images/icons/rpt/DownArrow25x15.png"));
            _moveDownButton.setIcon(new ImageIcon(read));
        }
        catch (IOException ex)
        {
            // the button is left without an icon
        }
        gridBagConstraints =new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0);
        panel.add(_moveDownButton, gridBagConstraints);

        // 12: OK and Cancel buttons
        _buttonCmdPanel = new ButtonCmdPanel(12);
        gridBagConstraints =new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0);
        add(_buttonCmdPanel, gridBagConstraints);
        // Every button event hides the dialog; only IDs 8 and 4 change the flag, so any other ID
        // keeps the previous value.
        _buttonCmdPanel.addCmdPanelListener(event -> 
        {
            switch(event.getID())
            {
                case 8: // OK
                    _canceled = false;
                    break;
                case 4: // Cancel
                    _canceled = true;
                    break;
                default:
                    break;
            }
            setVisible(false);
        });
        
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                _canceled = true;
            }
        });
        
    }

    public boolean isCanceled()
    {
        return _canceled;
    }
    public void setObjectList(Collection<T> items)
    {
        // The caller's collection is copied into a new ArrayList first, so later changes to it do
        // not reach this call.
        _objectListModel.setAll(new ArrayList<T>(items));
    }
    public Collection<T> getObjects()
    {
        // Copied into a new list, so a caller editing the result does not reorder the dialog's
        // list.
        List objects = new ArrayList(_objectListModel.getVector());
        return objects;
    }

    public void setObjectRenderer(ListCellRenderer cellRenderer)
    {
        _objectList.setCellRenderer(cellRenderer);
    }
    private void moveSelectedItemUp()
    {

        // JList returns the selection in increasing index order, so the loop walks from the top
        // down and each move can see where the previous selected item now sits.
        List<T> selectedValues = _objectList.getSelectedValuesList();
        if(selectedValues==null || selectedValues.isEmpty())return;
        for (int ii = 0; ii < selectedValues.size(); ii++)
        {
            // indexOf finds the first equal element, so items that compare equal are located by
            // their first occurrence.
            int idx = _objectListModel.indexOf(selectedValues.get(ii));
            // An item already at index 0 cannot move up.
            if (idx < 1)continue;
            if (ii <= 0) 
            {
                T tmp = (T) _objectListModel.elementAt(idx-1);
                _objectListModel.setElementAt(tmp, idx);
                _objectListModel.setElementAt(selectedValues.get(ii), idx - 1);
            }
            else
            {   
                // don't swap with the previous selected item that is already directly above
                if(idx-1 != _objectListModel.indexOf(selectedValues.get(ii-1)))
                {
                    T tmp = (T) _objectListModel.elementAt(idx-1);
                    _objectListModel.setElementAt(tmp, idx);
                    _objectListModel.setElementAt(selectedValues.get(ii), idx - 1);
                }
            }
        }
        // The selection is rebuilt from the new positions so the moved items stay highlighted for
        // repeated presses.
        int[] idxs = new int[selectedValues.size()];
        for (int ii = 0; ii < selectedValues.size(); ii++)
        {
            idxs[ii] = _objectListModel.indexOf(selectedValues.get(ii));
        }
        _objectList.setSelectedIndices(idxs);
    }
    private void moveSelectedItemDown()
    {

        // This mirrors the move-up logic, but walks the selection from the bottom up so the lowest
        // item moves first.
        List<T> selectedValues = _objectList.getSelectedValuesList();
        if (selectedValues == null || selectedValues.isEmpty()) return;
        for (int ii = selectedValues.size() - 1; ii >= 0; ii--)
        {
            Object obj = selectedValues.get(ii);
            int idx = ((RmaListModel) _objectListModel).indexOf(obj);
            // The last item cannot move down.
            if (idx >= _objectListModel.size() - 1) continue;
            if (ii >= selectedValues.size() - 1) 
            {
                T tmp = (T) _objectListModel.elementAt(idx+1);
                _objectListModel.setElementAt(tmp, idx);
                _objectListModel.setElementAt(selectedValues.get(ii), idx + 1);
            }
            else
            {
                // don't swap with the next selected item that is already directly below
                if(idx+1 != _objectListModel.indexOf(selectedValues.get(ii+1)))
                {
                    T tmp = (T) _objectListModel.elementAt(idx+1);
                    _objectListModel.setElementAt(tmp, idx);
                    _objectListModel.setElementAt(selectedValues.get(ii), idx + 1);
                }
            }
        }
        int[] idxs = new int[selectedValues.size()];
        for (int ii = 0; ii < selectedValues.size(); ii++)
        {
            idxs[ii] = _objectListModel.indexOf(selectedValues.get(ii));
        }
        _objectList.setSelectedIndices(idxs);
        
    }

    /**
     * Opens a demo dialog with four strings, the default renderer and a fixed size and position.
     */
    public static void main(String[] args)
    {
        ReorderObjectDialog dialog = new ReorderObjectDialog(null, "Blah", ModalityType.APPLICATION_MODAL);
        dialog.setLocation(500,500);
        dialog.setSize(500,500);
        dialog.setObjectList(Arrays.asList(new String[]{"A1", "A2", "A3", "A4"}));
        dialog.setVisible(true);
    }
    
}
