/*
 * Collects the choices for plotting several years on one trace: a DSS link chosen in a combo box,
 * and one of two modes. The first mode is a scrolling window whose width in years is typed into an
 * integer field. The second is a set of years moved from an available list to a selected list in
 * an embedded MoverDialog. Callers fill the dialog with setDssPathList and setSelectedYears and
 * show it. After it hides, they read isCanceled, getPlotType, getSelectedDssPath and either
 * getScrollingYears or getSelectedYears. The two radio buttons switch which input is active, and
 * setVisible re-applies the mover's enabled state each time the dialog is shown.
 */
package hec.rpt.client;

import hec.gui.MoverDialog;
import hec.heclib.dss.DSSPathname;
import hec.rpt.model.DSSLink;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/**
 * Dialog that allows user to choose multiple years to plot on a single trace. 
 */
public class MultiYearTraceDialog extends RmaJDialog {
	/**
	 * Values returned by getPlotType; the first matches the scrolling-window radio and the second
	 * the specific-years radio.
	 */
	public final static int PLOT_BY_SCROLLING_WINDOW = 0;
	public final static int PLOT_BY_SPECIFIC_YEARS = 1;

	/**
	 * Holds DSSLink entries, which TimeSeriesRenderer draws as pathnames.
	 */
	JComboBox _dssPathnamesCombo;
	JRadioButton _plotByYearsRadio ;
	JRadioButton _plotSpecificYearsRadio ;
	/**
	 * Width of the scrolling window in years; it is editable only while the scrolling radio is
	 * selected.
	 */
	RmaJIntegerField _scrollingYearsTxt;

	/**
	 * Set false by OK, and true by Cancel or by closing the window; callers check it after the
	 * dialog hides.
	 */
	boolean _canceled = false;
	/**
	 * Never shown as a window of its own; only its content pane is placed inside this dialog, and
	 * its list state supplies the selected years.
	 */
	MoverDialog _md = null;

	
	/**
	 * Constructs new instance 
	 */
	public MultiYearTraceDialog() {
		// Used by main; it builds the same components as the other constructor, but with no owner
		// or title.
		this.buildComponents();
	}

	/**
	 * Constructs a new MultiYearTraceDialog.
	 * @param parent The parent frame for displaying the dialog.
	 * @param title The dialog title.
	 * @param modal If should be modal or not.
	 */
	public MultiYearTraceDialog(Frame parent, String title, boolean modal) {
		super(parent,  modal);
		this.setTitle(title);
		buildComponents();
	}

	/**
	 * build components
	 */
	private void buildComponents() {
		Container cp = this.getContentPane();
		cp.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

	     // Row 0 of the content pane holds the label and combo; each component below resets every
	     // constraint field because the same gbc is reused throughout.
	     JPanel tempPanel = new JPanel(new GridBagLayout());
	     gbc.gridx = 0;
	     gbc.gridy = 0;
	     gbc.gridwidth = 2;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.HORIZONTAL;
	     gbc.insets = RmaInsets.INSETS0000;
	     cp.add(tempPanel, gbc);
		
	     JLabel label = new JLabel("DSS Pathnames");
	     gbc.gridx = 0;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 0.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5500;
	     tempPanel.add(label, gbc);
	     
	     	_dssPathnamesCombo = new JComboBox();
		_dssPathnamesCombo.setRenderer(new TimeSeriesRenderer());
	     gbc.gridx = 1;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.HORIZONTAL;
	     gbc.insets = RmaInsets.INSETS5505;
	     tempPanel.add(_dssPathnamesCombo, gbc);
	     
	     JPanel radioButtonPanel = new JPanel(new GridBagLayout());
	     gbc.gridx = 0;
	     gbc.gridy = 1;
	     gbc.gridwidth = 2;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.HORIZONTAL;
	     gbc.insets = RmaInsets.INSETS0000;
	     cp.add(radioButtonPanel, gbc);
	     
		// The radio has no text; the "Plot" label beside it is a separate JLabel, so clicking the
		// label does not select the radio.
		_plotByYearsRadio = new JRadioButton("");
		_plotByYearsRadio.setMargin(RmaInsets.INSETS0000);
	     gbc.gridx = 0;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 0.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.WEST ;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5500;
	     radioButtonPanel.add(_plotByYearsRadio, gbc);
	     
	     label = new JLabel("Plot");
	     gbc.gridx = 1;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 0.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.SOUTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5500;
	     radioButtonPanel.add(label, gbc);

	     _scrollingYearsTxt = new RmaJIntegerField();
	     // Keeps the field's preferred height but fixes its width at 30 pixels.
	     Dimension d = _scrollingYearsTxt.getPreferredSize();
	     d.width = 30;
	     _scrollingYearsTxt.setPreferredSize(d);
	     gbc.gridx = 2;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 0.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5500;
	     radioButtonPanel.add(_scrollingYearsTxt, gbc);  

	     label = new JLabel("years");
	     gbc.gridx = 3;
	     gbc.gridy = 0;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     // The trailing label takes all the spare width, which keeps the radio, label and field
	     // packed to the left.
	     gbc.weighty = 1.0;
	     gbc.anchor = GridBagConstraints.SOUTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5505;
	     radioButtonPanel.add(label, gbc);

	     //-------- Plot specific years
	     _plotSpecificYearsRadio = new JRadioButton();
	     // Placed directly in the content pane at row 2, unlike the first radio, which sits inside
	     // radioButtonPanel.
	     _plotSpecificYearsRadio.setMargin(RmaInsets.INSETS0000);
	     gbc.gridx = 0;
	     gbc.gridy = 2;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 0.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5500;
	     cp.add(_plotSpecificYearsRadio, gbc);
	     
	     label = new JLabel("Plot specific years");
	     gbc.gridx = 1;
	     gbc.gridy = 2;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     gbc.weighty = 0.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.NONE;
	     gbc.insets = RmaInsets.INSETS5505;
	     cp.add(label, gbc);
	     
		 // The mover is configured for plain year values: no description, no up/down moves and no
		 // sorting, with its lists labelled "Bin" and "To Plot".
		 _md = new MoverDialog(this, false);
		 _md.setCaseInsensitiveSort(false);
		 _md.setDescVisible(false);
		 _md.setMoveUpDownVisible(false);
		 _md.setAvailableListLabel("Bin");
		 _md.setSelectedListLabel("To Plot");
		 _md.setDialogType(0);
		 _md.setSelectionType(100);
		 _md.setSortEnabled(false);		 
		 // strip the mover's own button panel; this dialog supplies its own OK/Cancel
		 Container c = _md.getContentPane();
		 Component []comps = c.getComponents();
		 // Only the first ButtonCmdPanel found is removed, then the pane is re-laid out; other
		 // components are left in place.
		 for (int i=0;i<comps.length;i++) {
			 if (comps[i] instanceof ButtonCmdPanel) {
				 _md.remove(comps[i]);
				 c.invalidate();
				 c.validate();
				 break;
			 }
		 }

	     gbc.gridx = 1;
	     gbc.gridy = 3;
	     gbc.gridwidth = 1;
	     gbc.gridheight = 1;
	     gbc.weightx = 1.0;
	     gbc.weighty = 1.0;
	     gbc.anchor = GridBagConstraints.NORTHWEST;
	     gbc.fill = GridBagConstraints.BOTH;
	     gbc.insets = RmaInsets.INSETS0000;
	     // Adding the mover's content pane here moves it out of the mover dialog; column 1 lines
	     // it up under the "Plot specific years" label.
	     cp.add(_md.getContentPane(), gbc);
	     
	     //-------- Cancel/OK
	     ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        cp.add(cmdPanel, gbc);

        // IDs 8 and 4 are handled as OK and Cancel, as marked; any other ID is ignored.
        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
        @Override
        public void buttonCmdActionPerformed(ActionEvent e) {
            int id = e.getID();
            switch (id) {
                case 8: // OK
                	MultiYearTraceDialog.this.buttonOK_actionPerformed();
                    break;
                case 4: // Cancel
                	MultiYearTraceDialog.this.buttonCancel_actionPerformed();
                    break;
                default:
                    break;
            }
        }
    });
	
  
        // Closing the window by its frame counts as a cancel.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	MultiYearTraceDialog.this._canceled = true;
            }
        });

        // The group makes the two radios mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_plotSpecificYearsRadio);
        bg.add(_plotByYearsRadio);
		// The listener runs on both selection and deselection of this radio, because it ignores
		// the event's state.
		_plotByYearsRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_scrollingYearsTxt.setEditable(true);
				setContainerEnabled(_md.getContentPane().getComponents(), false);
			}
		});
		_plotSpecificYearsRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_scrollingYearsTxt.setEditable(false);
				setContainerEnabled(_md.getContentPane().getComponents(), true);
			}
		});
        // Selecting this radio fires its listener, so the dialog starts in scrolling mode with the
        // field editable and the mover disabled.
        _plotByYearsRadio.setSelected(true);
	}

	/**
	 * Enables the year mover components on show only when specific years mode is selected.
	 */
	@Override
	 public void setVisible(boolean b) {
       // On every show the mover follows the radio selected at the time.
       if (b) {
           setContainerEnabled(_md.getContentPane().getComponents(), _plotSpecificYearsRadio.isSelected());
       }
       // On hide, nothing is changed; the mover state applied at the last show stays as it was.
       super.setVisible(b);       
   }
	
	/**
	 * Walks the component tree: buttons and lists are enabled or disabled directly, and any other
	 * container is recursed into rather than changed itself; a null array returns at once.
	 */
	private void setContainerEnabled(Component []c, boolean enabled) {
		if (c == null)
			return;
		for (int i=0;i<c.length;i++) {
			Component comp = c[i];
            if (comp instanceof JButton) {
                ((JButton)comp).setEnabled(enabled);
            }
            else if (comp instanceof JList) {
                ((JList)comp).setEnabled(enabled);
            } else if (comp instanceof Container) {
                setContainerEnabled(((Container)comp).getComponents(), enabled);
            } else if (comp instanceof JComponent) {
                ((JComponent)comp).setEnabled(enabled);
            }

		}		
	}
	/**
	 * Sets the list of DssPathnames to choose from to the <code>dssLink</code>.
	 * @param dssLink the list of dssPathnames
	 */
	public void setDssPathList(DSSLink []dssLink) {
		// Each call replaces the combo's model with a new one built over the given array.
		RmaListModel model = new RmaListModel(false, Arrays.asList(dssLink));
		_dssPathnamesCombo.setModel(model );
		
		// The first pathname is selected when any exist; an empty array gives index -1, which
		// leaves no selection.
		int index = model.size() > 0 ? 0 : -1;
		_dssPathnamesCombo.setSelectedIndex(index );
	}
	/**
	 * sets the <code>years</code> that can be selected to plot on their own traces.
	 * @param years
	 */
	public void setSelectedYears(int []years) {
		// Despite the name, the years fill the mover's available list, and the selected list is
		// reset to empty. For example, {2001, 2005} offers 2001 and 2005 with nothing yet chosen.
		// A null array gives an empty available list.
		List availList = new ArrayList();
		List selectedList = new ArrayList();
		
		for (int i=0;years != null && i < years.length;i++)
			availList.add(new Integer(years[i]));

		_md.setData(availList, selectedList);
	}
	/**
	 * Returns the combo's current item cast to DSSLink.
	 */
	public DSSLink getSelectedDssPath() {
		return (DSSLink)_dssPathnamesCombo.getSelectedItem();
	}
	/**
	 * OK hides the dialog without checking the year field or the year selection.
	 */
	private void buttonOK_actionPerformed() {
		_canceled = false;
		this.setVisible(false);
	}

	/**
 	 * Marks the dialog as canceled and hides it.
	 */
	private void buttonCancel_actionPerformed() {
		_canceled = true;
		this.setVisible(false);
	}	
	/**
	 * @return true if the user canceled the dialog
	 */
	public boolean isCanceled() {
		return _canceled;
	}
	/**
	 * Returns plot type, one of : <br>
	 *  The plot type can be one of:<br> 
	 * <code>         PLOT_BY_SCROLLING_WINDOW - plot specific scrollable number of years;
	 *         PLOT_BY_SPECIFIC_YEARS - plot set of specified years independent of period</code>
	 * @return the selected plot type
	 */
	public int getPlotType() {
		// Any state other than the scrolling radio being selected reports specific years.
		return _plotByYearsRadio.isSelected() ? PLOT_BY_SCROLLING_WINDOW :PLOT_BY_SPECIFIC_YEARS;
	}
	
	public int getScrollingYears() {
		// Reads the field whichever plot type is selected.
		return _scrollingYearsTxt.getValue();
	}
		
	/**
	 * Converts each object the user moved to the selected list with RMAIO.parseInt. For example,
	 * selected Integer 1998 and 2003 give {1998, 2003}. A null selection gives an empty array.
	 */
	public int []getSelectedYears() {
		Object []objs =  _md.getSelectedObjects();
		if (objs == null)
			return new int[0];
		
		int []years = new int[objs.length];
		
		for (int i=0;i<objs.length;i++)
			years[i] = RMAIO.parseInt(objs[i]);
		
		return years;
	}
	
	/**
	 * Opens an empty modal dialog at (100, 100), 300 by 200, with no pathnames or years.
	 */
	public static void main(String []args) {
		MultiYearTraceDialog dlg = new MultiYearTraceDialog();
		
		dlg.setModal(true);
		dlg.setLocation(100, 100);
		dlg.setSize(300, 200);
		dlg.setVisible(true);
	}
	
	/**
	 * Shows DSS links as their pathname with the D part blanked.
	 */
	private class TimeSeriesRenderer extends DefaultListCellRenderer {
		public TimeSeriesRenderer() {
		}

		@Override
		public Component getListCellRendererComponent(javax.swing.JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Only DSSLink values are rewritten; any other value is rendered unchanged. For
			// example, /A/B/C/D/E/F/ is shown as /A/B/C//E/F/.
			if (value instanceof hec.rpt.model.DSSLink) {
				DSSPathname pathname = new DSSPathname (((DSSLink)value).getDssPath());
				pathname.setDPart("");
				value = pathname.pathname();
			}
			return super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
		}
		
	}
	

}
