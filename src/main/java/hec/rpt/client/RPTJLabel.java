/*
 * A label whose text may hold a {0} placeholder, filled with the units of a TypeDefinition for the
 * current unit system. The raw text is kept, so setting the text, the type definition or the unit
 * system each re-formats it.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

import javax.swing.JLabel;

import org.python.icu.text.MessageFormat;

import rma.services.units.UnitsComponent;

public class RPTJLabel extends JLabel implements UnitsComponent {
	private TypeDefinition mTypeDefinition;
	String                 mTextWithWildCards;
	/**
	 * Starts at -1, which getDisplayUnitsString treats as metric.
	 */
	int                    mUnitSystem = -1;
	
	public RPTJLabel() {
		super();
	}

	public RPTJLabel(String text) {
		super();
		setText(text);
	}
	
	public void setTypeDefinition(TypeDefinition td) {
		mTypeDefinition = td;
		super.setText(replaceWildCards());
	}
	
	public void setText(String text) {
		mTextWithWildCards = text;
		super.setText(replaceWildCards());
	}
	
	// Fills the {0} placeholder in the text with the display units
	private String replaceWildCards() {
		String formate = mTextWithWildCards;
		if (formate == null) {
			return formate;
		}
		
		return MessageFormat.format(formate, new Object[] { getDisplayUnitsString(mUnitSystem) });
	}

	/**
	 * 1 selects English units, 0 gives an empty string and any other value metric; with no type
	 * definition the result is empty, so "Flow ({0})" shows "Flow ()".
	 */
	public String getDisplayUnitsString(int unitSystem) {
		String units = "";
		if (mTypeDefinition != null && unitSystem != 0) {			
			units = unitSystem == 1 ? mTypeDefinition.getEnglishUnits() : mTypeDefinition.getMetricUnits(); 
		}
		
		return units;
	}

	public void setDisplayUnitsSystem(int unitSystem) {
		mUnitSystem = unitSystem;
		super.setText(replaceWildCards());
	}

	public void setDisplayScaleFactor(int paramId, double scaleFactor) {
	}
}
