/*
 * Lets the user set the project's water year through a modal dialog that shows the start and end
 * as day-and-month text. The action fills the dialog from the project and blocks until the dialog
 * is hidden. Only if OK was pressed does it write both strings back to the project and call
 * recomputeVolTrk on the system control panel. Inside the dialog the end field is disabled and
 * derived from the start: entering a start day rewrites the end as the day before it.
 */
package hec.rpt.client.action;

import hec.heclib.util.HecTime;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;

import rma.lang.Modifiable;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDateField;

public class EditWaterYear extends ProjectAction {
	private static final String NAME = "Define Water Year...";

	private static final String DLG_TITLE = "Define Water Year";

	public EditWaterYear() {
		super(null);
		putValue(Action.NAME, NAME);
	}

	public void actionPerformed(ActionEvent e) {
		Project p = getProject();
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		// A new modal dialog is built on each run, so text typed in an earlier cancelled session
		// does not carry over.
		WaterYearDlg dialog = new WaterYearDlg(frame, true, DLG_TITLE);
		// Center the dialog to the main frame
		dialog.setLocationRelativeTo(frame);
		// The project's strings are shown as they are; a null start or end appears as an empty
		// field.
		dialog.setData(p.getWaterYearStartString(), p.getWaterYearEndString());
		dialog.setVisible(true);
		// Only the OK button clears _canceled; any other way of hiding the dialog leaves it
		// true, and the shown values are discarded.
		if (dialog.isCanceled()) {
			return;
		}
		String wYear = dialog.getStartYear();
		String eYear = dialog.getEndYear();
		// Both strings go to the project exactly as they appear in the fields, with no further
		// checking here.
		p.setWaterYear(wYear, eYear);
		frame.getSystemControlPanel().recomputeVolTrk();
	}

	private class WaterYearDlg extends JDialog implements Modifiable {
		boolean _canceled = true;

		RmaJDateField _startYearField;

		RmaJDateField _endYearField;

		boolean mbModified;

		public WaterYearDlg(Frame parent, boolean modal, String title) {
			super(parent, title, modal);
			buildComponents();
		}

		private void buildComponents() {
			Container cp = getContentPane();
			cp.setLayout(new GridBagLayout());
			RmaGridBagConstraints gbc = new RmaGridBagConstraints();
			JLabel label = new JLabel("Water Year:");
			gbc.set(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
			cp.add(label, gbc);
			label = new JLabel("From");
			gbc.set(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0);
			cp.add(label, gbc);
			// The DDMMM pattern holds only day and month, with no year.
			_startYearField = new RmaJDateField("DDMMM", "");
			Dimension preferredSize = _startYearField.getPreferredSize();
			// The same Dimension object is reused for the end field below, so both fields get
			// width 60 and the start field's preferred height.
			preferredSize.width = 60;
			_startYearField.setPreferredSize(preferredSize);
			gbc.set(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5500, 0, 0);
			cp.add(_startYearField, gbc);
			// Normalize the start day and set the end day to the day before it
			_startYearField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String strStart = _startYearField.getText();
					// A fixed year is appended only so the day-and-month text can be parsed into a
					// HecTime. Because 2011 is not a leap year, a start of 01MAR gives an end of
					// 28FEB, and a start of 01OCT gives 30SEP.
					HecTime stTime = new HecTime(strStart + "2011", "2400");
					String wYear = stTime.date(4);
					// Only the first five characters of the style-4 date are written back, so the
					// year does not appear in the field.
					_startYearField.setText(wYear.substring(0, 5));
					stTime.addDays(-1);
					wYear = stTime.date(4);
					_endYearField.setText(wYear.substring(0, 5));
				}
			});
			label = new JLabel("To");
			gbc.set(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0);
			cp.add(label, gbc);
			_endYearField = new RmaJDateField("DDMMM", "");
			preferredSize.width = 60;
			_endYearField.setPreferredSize(preferredSize);
			gbc.set(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);
			cp.add(_endYearField, gbc);
			// The user cannot type here; the text comes from setData or from the start field's
			// listener.
			_endYearField.setEnabled(false);
			ButtonCmdPanel panel = new ButtonCmdPanel(12);
			gbc.set(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
					GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0);
			cp.add(panel, gbc);
			panel.addCmdPanelListener(new ButtonCmdPanelListener() {
				public void buttonCmdActionPerformed(ActionEvent e) {
					// Every button hides the dialog; only OK leaves _canceled false.
					switch (e.getID()) {
					case 4: // cancel
						_canceled = true;
						break;
					case 8: // ok
						_canceled = false;
						break;
					default:
						break;
					}
					setVisible(false);
				}
			});
			// The dialog is sized to its components' preferred sizes, including the 60-pixel field
			// widths set above.
			pack();
		}

		public boolean isCanceled() {
			return _canceled;
		}

		/**
		 * @param startYear
		 * @param endYear
		 */
		public void setData(String startYear, String endYear) {
			_startYearField.setText((startYear != null ? startYear : ""));
			_endYearField.setText((endYear != null ? endYear : ""));
		}

		/**
		 * @return {@link String}, the start year
		 */
		public String getStartYear() {
			return _startYearField.getText();
		}

		/**
		 * @return {@link String}, the end year
		 */
		public String getEndYear() {
			return _endYearField.getText();
		}

		/**
		 * @see Modifiable#isModified()
		 */
		public boolean isModified() {
			return mbModified;
		}

		/**
		 * @see Modifiable#setModified(boolean)
		 */
		public void setModified(boolean bool) {
			// Besides recording the flag, this recomputes the end field as the day before the
			// start field's parsed date. The end field is left alone when the start field yields
			// no date.
			mbModified = bool;
			Date theDate = _startYearField.getDate();
			if (theDate != null) {
				HecTime stTime = new HecTime(theDate, 0);
				stTime.addDays(-1);
				String wYear = stTime.date(4);
				_endYearField.setText(wYear.substring(0, 5));
			}
		}
	}
}
