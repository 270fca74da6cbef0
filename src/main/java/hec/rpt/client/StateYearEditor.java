/*
 * Shows a dialog in which each row pairs a year with a state that is picked from a combo box. The
 * caller first passes a source table and the water-year range through setData. It then shows the
 * dialog, and after the dialog hides it reads isCanceled and getData; getData commits the edits
 * held in the YearStateTableModel. A trim button narrows the rows to the period of record, and it
 * stays enabled only while the first or last row is locked. setVisible restores the window's
 * position, size and column widths from the shared PulsinatorProperties when shown, and stores
 * them again when hidden.
 */
package hec.rpt.client;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class StateYearEditor extends RmaJDialog {


    RmaJTable _stateTable;
    TableModel _stateTableModel = null;
    /**
     * Cancel and closing the window set this true; OK and each fillForm set it false. It therefore
     * reflects only how the most recent showing ended.
     */
    boolean _canceled = false;
    YearStateTableModel _tableModel;
    /**
     * Bounds of the period of record. Either may be invalid by RMAConst, and then trimming leaves
     * that side open.
     */
    int _minWaterYear;
    int _maxWaterYear;
    JButton _trimToPeriodOfRecord;

    public StateYearEditor(Frame owner, boolean modal) {
        super(owner, modal);
        buildControls();
    }

    public StateYearEditor(Dialog owner, boolean modal) {
        super(owner, modal);
        buildControls();
    }

    public void buildControls() {
        String title = "Assign Year States";
        setTitle(title);
        GridBagConstraints gbc = new GridBagConstraints();
        //Build the form.
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        _stateTable = new RmaJTable(this);
        _tableModel = new YearStateTableModel();
        _stateTable.setModel(_tableModel);
        _stateTable.setRowHeight(25);

        // The table sits in row 1 across both columns and takes all spare space. In the button row
        // below, the trim button keeps its own width while the command panel takes the spare
        // width.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        cp.add(new JScrollPane(_stateTable), gbc);

        _trimToPeriodOfRecord = new JButton("Trim to Period Of Record");
        _trimToPeriodOfRecord.addActionListener(e -> {
            trimToPeriodOfRecord();
        });
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        cp.add(_trimToPeriodOfRecord, gbc);

        // OK and Cancel buttons
        ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        cp.add(cmdPanel, gbc);

        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

            @Override
            public void buttonCmdActionPerformed(ActionEvent e) {
                // The panel reports the pressed button through the event id: 4 is handled as
                // Cancel and 8 as OK, and any other id is ignored.
                switch (e.getID()) {
                    case 4: {
                        buttonCancelActionPerformed();
                        break;
                    }
                    case 8: {
                        buttonOkActionPerformed();
                        break;
                    }
                }
            }
        });
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing from the title bar counts as a cancel, so callers of isCanceled see it
                // the same as the Cancel button.
                _canceled = true;
            }
        });
    }

    private void buttonOkActionPerformed() {
        _canceled = false;
        setVisible(false);
    }

    private void buttonCancelActionPerformed() {
        _canceled = true;
        setVisible(false);
    }

    /**
     * The result does not depend on _canceled, so checking isCanceled is left to the caller.
     */
    public List getData() {
        return _tableModel.commitData();
    }

    /**
     * Must run before the dialog is shown, because fillForm builds the combo choices and loads the
     * table from these values.
     */
    public void setData(TableModel stateTableModel, int minWaterYear, int maxWaterYear) {
        _stateTableModel = stateTableModel;
        _minWaterYear=minWaterYear;
        _maxWaterYear=maxWaterYear;
        fillForm();
    }

    private void fillForm() {
        _canceled = false;
        // With no source model, the table keeps its previous contents and the trim button keeps
        // its previous state.
        if (_stateTableModel == null) {
            return;
        }
        List stateList = getStateList(_stateTableModel);
        // Column 1 is edited with a combo box whose choices are the state names taken from column
        // 0 of the source model.
        _stateTable.setComboBoxEditor(1, new Vector<String>(stateList));
        _stateTable.setRowHeight(25);

        _tableModel.setData(_stateTableModel, _minWaterYear, _maxWaterYear);
        _trimToPeriodOfRecord.setEnabled(isTrimButtonEnabled());
    }

    private boolean isTrimButtonEnabled() {
        // Enabled when the model marks the state cell of the first or last row as not editable.
        // When both of those cells are editable, the button is disabled.
        return !_tableModel.isCellEditable(0, 1) || !_tableModel.isCellEditable(_tableModel.getRowCount() - 1, 1);
    }

    public void trimToPeriodOfRecord() {
        // An invalid bound becomes the int extreme, which leaves that side unbounded. For example,
        // a min of 1930 with an invalid max passes 1930 and Integer.MAX_VALUE.
        int minTrim = RMAConst.isValidValue(_minWaterYear) ? _minWaterYear : Integer.MIN_VALUE;
        int maxTrim = RMAConst.isValidValue(_maxWaterYear) ? _maxWaterYear : Integer.MAX_VALUE;
        _tableModel.trimToPeriodOfRecord(minTrim, maxTrim);
        // Checked again because trimming changes which rows are first and last.
        _trimToPeriodOfRecord.setEnabled(isTrimButtonEnabled());
    }


    /**
     * Keeps the column 0 values in row order and skips null or empty-text ones. Duplicates are
     * kept as they are.
     */
    private List getStateList(TableModel tableModel) {
        List list = new ArrayList();

        for (int i = 0; i < tableModel.getRowCount(); ++i) {
            Object obj = tableModel.getValueAt(i, 0);

            if (obj != null && obj.toString().length() != 0) {
                list.add(obj);
            }
        }
        return list;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    @Override
    public void setVisible(boolean b) {

        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        if (b) {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle screenSize = new Rectangle(size);

            String value = properties.getProperty("YearStateWindow.position.x");
            int ix = RMAIO.parseInt(value);
            value = properties.getProperty("YearStateWindow.position.y");
            int iy = RMAIO.parseInt(value);

            // Position is restored only when both saved coordinates parse as valid and the point
            // lies inside a screen-sized rectangle at the origin. Otherwise the current location
            // stays.
            if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy)) {

                // see if location is on screen
                if (screenSize.contains(ix, iy)) {
                    setLocation(ix, iy);
                }
            }

            Dimension prefSize = getPreferredSize();
            int width = prefSize.width;
            int height = prefSize.height;

            value = properties.getProperty("YearStateWindow.size.width");
            int w = RMAIO.parseInt(value);
            value = properties.getProperty("YearStateWindow.size.height");
            int h = RMAIO.parseInt(value);

            // Width and height start from the preferred size and take any valid saved values.
            // However, setSize uses the raw saved w and h: both must exceed 100, and a w by h
            // rectangle at the origin must fit on the screen. For example, a saved 800 by 600 on a
            // 1920 by 1080 screen resizes the window, while a saved width of 80 leaves the size
            // unchanged.
            if (RMAConst.isValidValue(w)) {
                width = w;
            }
            if (RMAConst.isValidValue(h)) {
                height = h;
            }


            if (screenSize.contains(new Rectangle(w, h)) && w > 100 && h > 100) {
                setSize(width, height);
            }

            value = properties.getProperty("YearStateWindow.yeartable.year.width");
            // A parse default of -1 fails the >= 0 test, so the table's own column width is kept.
            int colWidth = RMAIO.parseInt(value, -1);
            if (colWidth >= 0) {
                _stateTable.setColumnWidth(0, colWidth);
            }
            value = properties.getProperty("YearStateWindow.yeartable.state.width");
            colWidth = RMAIO.parseInt(value, -1);
            if (colWidth >= 0) {
                _stateTable.setColumnWidth(1, colWidth);
            }
        } else {
            // On hiding, the column widths, size and location are stored before super.setVisible.
            // The next show reads them back.
            int colWidth = _stateTable.getColumnWidth(0);
            properties.put("YearStateWindow.yeartable.year.width", RMAIO.toString(colWidth));
            colWidth = _stateTable.getColumnWidth(1);
            properties.put("YearStateWindow.yeartable.state.width", RMAIO.toString(colWidth));

            Dimension size = getSize();
            Point loc = getLocation();

            properties.put("YearStateWindow.size.height", RMAIO.toString(size.height));
            properties.put("YearStateWindow.size.width", RMAIO.toString(size.width));
            properties.put("YearStateWindow.position.x", RMAIO.toString(loc.x));
            properties.put("YearStateWindow.position.y", RMAIO.toString(loc.y));
        }

        super.setVisible(b);
    }


}
