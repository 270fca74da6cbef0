/*
 * Adds an "Anchor:" label and combo box, filled from AnchorPosition.LABELS, to row 5 of the
 * inherited label panel. Callers push a saved anchor label in with setAnchorPosition and read the
 * chosen label back with getAnchorPosition.
 */
package hec.rpt.client;

import hec.gfx2d.G2dLineLabelPropertiesPanel;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

public class RptLineLabelPropertiesPanel extends G2dLineLabelPropertiesPanel {
	public RptLineLabelPropertiesPanel(){
		buildControls();
	}
	
	/**
	 * add in new box to select label anchor position 
	 */
	RmaJComboBox jAnchorComboBox = new RmaJComboBox();
	
	private void buildControls(){
		JLabel label = new JLabel("Anchor:");
		// The label goes in column 0 and the combo in column 1 of row 5, both anchored NORTHWEST
		// (18). Only the combo has horizontal weight 1 and fill HORIZONTAL (2), so only the combo
		// widens with the panel.
		jLabelPanel.add(label, new GridBagConstraints(0,5,1,1,0,1,18,0, RmaInsets.insets(0,5,5,0),0,0));
		jLabelPanel.add(jAnchorComboBox, new GridBagConstraints(1,5,1,1,1,1,18,2, RmaInsets.insets(0,5,5,5),0,0));
		
		jAnchorComboBox.setModel(new RmaListModel(false, AnchorPosition.LABELS));
		jAnchorComboBox.setModifiable(true);
	}
	
	/**
	 * set anchor position
	 * @param position the anchor position label; ignored when null
	 */
	public void setAnchorPosition(String position){
		if(position == null)
			return;
		jAnchorComboBox.setSelectedItem(position);
	}
	
	public String getAnchorPosition(){
		return jAnchorComboBox.getSelectedItem().toString();
	}
}
