/*
 * Lets the user pick one DSS time series from a combo box, compute its quantile series on demand,
 * and choose which of them to plot through an embedded mover dialog. The caller fills the combo
 * with setDssPathList, shows the dialog, then checks isCanceled and reads getSelectedDssPath and
 * getSeletedQuantiles. Pressing Compute reads the record up to the current time and converts it to
 * the project's unit system. It then runs a cyclic analysis and loads the resulting quantiles into
 * the mover's available list in a fixed order. The mover dialog's content pane sits inside this
 * dialog, with this dialog's own OK and Cancel panel below it.
 */
package hec.rpt.client;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.gui.MoverDialog;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/**
 * Dialog used to allow a user to select a database time series/scenario and
 * select Quantiles from the computed Quantiles for the time series.
 *
 */
public class QuantilePlotDialog extends RmaJDialog {
    /**
     * Display order for the available list; each token is matched as a substring of a computed
     * series' C part, so a series whose C part contains MAX lands last.
     */
    private static final String[] QUANTILE_ORDER = {"AVER", "SD", "MIN", "05", "10", "25", "50", "75", "90", "95", "MAX"};
	JComboBox       _timeSeriesComboBox;
	RmaListModel    _timeSeriesListModel;
	/**
	 * Set true by Cancel or by closing the window and false by OK; it starts false, so a dialog
	 * hidden any other way reads as not canceled.
	 */
	boolean         _canceled      = false;
	/**
	 * Created once in buildComponents and reused; each Compute clears and refills it.
	 */
	MoverDialog     _md            = null;

	public QuantilePlotDialog() {
		buildComponents();
	}

    public QuantilePlotDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		buildComponents();
	}

	private void buildComponents() {
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		
        GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = new JLabel("Time Series");		
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth  = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5500;
		
		c.add(label, gbc);
		
		// Placeholder model only; setDssPathList replaces it with a new model holding the links.
		_timeSeriesListModel = new RmaListModel(false);
		_timeSeriesComboBox = new JComboBox(_timeSeriesListModel);
		// Shows each DSSLink as its pathname with the D part blanked.
		_timeSeriesComboBox.setRenderer(new TimeSeriesRenderer());
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth  = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		
		c.add(_timeSeriesComboBox, gbc);
		
		JButton computeQuantile = new JButton("Compute");
		computeQuantile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonCompute_actionPerformed();
			}
		});
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth  = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		
		c.add(computeQuantile, gbc);
		
		// Setup the Quantile List Selection Dialog
		_md = new MoverDialog(this, false);
        // The mover dialog is built non-modal and only its content pane is used, added to this
        // dialog's grid further down.
        _md.setCaseInsensitiveSort(false);
        _md.setDescVisible(false);
        _md.setMoveUpDownVisible(false);
        _md.setAvailableListLabel("Bin");
		_md.setSelectedListLabel("To Plot");
		_md.setDialogType(0);  
		_md.setSelectionType(100);
		_md.setSortEnabled(false);
        
        // Remove the mover dialog's own button panel; this dialog supplies its own
        Container md_c = _md.getContentPane();
        Component[] comps = md_c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ButtonCmdPanel) {
                _md.remove(comps[i]);
                c.invalidate();
                c.validate();
                break; 
            }
        }
 		
        gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth  = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
        // Row 3 is the only row with weighty 1, so all extra height on resize goes to the mover
        // lists.
        gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		
		c.add(_md.getContentPane(), gbc);        
        
		ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth  = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        
        c.add(cmdPanel, gbc);
        
        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
            public void buttonCmdActionPerformed(ActionEvent e) {
				// Command panel event IDs: 8 is handled as OK and 4 as Cancel; any other ID is
				// ignored.
				int id = e.getID();
				switch(id) {
					case 8:
						buttonOK_actionPerformed();
					break;
					case 4:
						buttonCancel_actionPerformed();
					break;
				}
            }
        });
		
		
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing from the title bar counts as a cancel.
				_canceled = true;
			}
		});
	}
	
	public boolean isCanceled() {
		return _canceled;
	}
	
	private void buttonOK_actionPerformed() {
		_canceled = false;
		setVisible(false);
	}
	
	private void buttonCancel_actionPerformed() {
		_canceled = true;
		setVisible(false);
	}

	/**
	 * Failures post a message and return before clearForm, so the mover keeps its previous lists;
	 * the finally block restores the cursor on every return path, including those early returns.
	 */
	private void buttonCompute_actionPerformed() {
		Object selectedItem = _timeSeriesComboBox.getSelectedItem();
		// The combo has no selected item when it is empty, for example before setDssPathList or
		// after it was given an empty array.
		if (selectedItem == null) {
			RMAIO.postError(this, "There are no data available for compute because no time series are referenced for this system.", "Message");
			return;
		}
		
		// Set the cursor to the wait cursor
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			// Read the DSS record
			DSSLink dl = (DSSLink)selectedItem;
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			// The read window runs from the fixed start given by HecTime(0, 1) to the current
			// clock time.
			HecTime startTime = new HecTime(0, 1);
			Date currentTime = new Date(System.currentTimeMillis());
			HecTime endTime = new HecTime(currentTime, 0); 		
			HecTimeSeries timeSeries = new HecTimeSeries();
			timeSeries.setPathname(dl.getDssPath());
			timeSeries.setDSSFileName(dl.getDssFile());
			timeSeries.setStartTime(startTime);
			timeSeries.setEndTime(endTime);
			int status = timeSeries.read(tsc, false);
			// The file is closed before the status is examined, so it is closed on the error paths
			// too.
			timeSeries.close();
			// Only statuses below -1 abort: -2 reports no data and any lower value an internal
			// error; -1 and above go on to unit handling.
			if (status < -1) {
				String errorMessage = status == -2 ? "No data for selected time series" : "An Interal Program Error occurred while reading time series";
				RMAIO.postError(this, errorMessage, "Message");
				return;
			}
			// Maps a units alias to its standard name; if that gives null, units come from the
			// parameter instead, and if that also fails the conversion below is skipped and the
			// values stay as stored.
			tsc.units = Units.getUnitsForAlias(tsc.units);
			if (tsc.units == null) {
				try {
					tsc.units = Parameter.getUnitsStringForSystem(tsc.parameter, 1);
				} catch (DataSetIllegalArgumentException iae) {
					//ignore, units null check below
				}
			}
			if (tsc.units != null) {
				// convert to unit system
				HecDataConversion.convertUnits(tsc, Project.getCurrentProject().getUnitSytem());			
			}
			
			// Compute the Quantiles
			TimeSeriesMath tsMath = new TimeSeriesMath();
			HecMath[] quantiles = null;
			try {
				tsMath.setData(tsc);
				// A HecMathException is shown to the user and the mover dialog keeps its previous
				// contents.
				quantiles = tsMath.cyclicAnalysis(RMAIO.toString(1901));
			} catch (HecMathException e) {
				RMAIO.postError(this, e.getMessage(), "Message");
				return;
			}
			
			// Now setup the moverdialog
			_md.clearForm();
			List availableList = new ArrayList();
			DSSPathname pathname = new DSSPathname();
			// The outer loop over QUANTILE_ORDER fixes the list order and the inner break keeps
			// only the first matching series per token, so at most 11 entries are added. Series
			// whose C part contains DATE- or COUNT- are never offered: a C part holding both DATE-
			// and MAX is skipped and the next series containing MAX is used.
			for (int j = 0; j < QUANTILE_ORDER.length; j++) {
				for (int i = 0; quantiles != null && i < quantiles.length; i++) {
					pathname.setPathname(quantiles[i].getPath());
					if (pathname.cPart().indexOf("DATE-") >= 0 || pathname.cPart().indexOf("COUNT-") >= 0) { continue; }
					if (pathname.cPart().indexOf(QUANTILE_ORDER[j]) >= 0) { availableList.add(new TimeSeriesMathObject(quantiles[i])); break; }
				}				
			}
			// The selected list starts empty after every compute, so earlier picks are dropped.
			_md.setData(availableList, new ArrayList());			
		} finally {
		// Reset to Default Cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	} /* ***************************************************************************** */
	
	/**
	 * The first link is selected when the array is non-empty; an empty array leaves no selection,
	 * and Compute then reports that no time series are available.
	 */
	public void setDssPathList(DSSLink[] dssLink) {
		RmaListModel model = new RmaListModel(false, Arrays.asList(dssLink));
		_timeSeriesComboBox.setModel(model);
		int index = (model.size() > 0) ? 0 : -1 ;
		_timeSeriesComboBox.setSelectedIndex(index);		
	}
	public DSSLink getSelectedDssPath() {
		return (DSSLink)_timeSeriesComboBox.getSelectedItem();
	}
	/**
	 * Returns one container per selected entry in selection order, or an empty array when nothing
	 * is selected. If an entry's data cannot be read as a TimeSeriesContainer, the error is
	 * printed and that slot stays null.
	 */
	public TimeSeriesContainer[] getSeletedQuantiles() {
		Object[] selectedObjects = _md.getSelectedObjects();
		int size = selectedObjects != null ? selectedObjects.length : 0;
		TimeSeriesContainer[] selectedTimeSeries = new TimeSeriesContainer[size];
		for (int i = 0; i < size; i++) {
            try {
                TimeSeriesMathObject mo = (TimeSeriesMathObject)selectedObjects[i];
                 selectedTimeSeries[i]  = (TimeSeriesContainer)mo.hecMath.getData();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
		}
		return selectedTimeSeries;
	}
    
    /**
     * Wraps one computed quantile for the mover lists; toString gives its C part, parsed on the
     * first call and cached in path.
     */
    private class TimeSeriesMathObject {
        HecMath hecMath = null;
        DSSPathname path = null;
        public TimeSeriesMathObject(HecMath hm) {
            hecMath = hm;
        }
        public String toString() {
            if (path == null) {
                path = new DSSPathname(hecMath.getPath());
            }
            return path.cPart();
        }
    } /* ***************************************************************************** */
	
	private class TimeSeriesRenderer extends DefaultListCellRenderer {
		public TimeSeriesRenderer() {
			super();
		}
		/**
		 * Only DSSLink values are rewritten; any other value is rendered as the default renderer
		 * would.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof DSSLink) {
				DSSPathname pathname = new DSSPathname(((DSSLink)value).getDssPath());
				pathname.setDPart("");
				value = pathname.pathname();
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	} /* ****************************************************************** */
    /**
     * Shows the dialog standalone with an empty combo box, so Compute only reports that no time
     * series are available.
     */
    public static void main(String[] args) {
        QuantilePlotDialog dlg = new QuantilePlotDialog();
        dlg.pack();
        dlg.setLocation(250,250);
        dlg.setVisible(true);
    }
}
