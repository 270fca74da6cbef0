/*
 * Renders legend entries as a label with a 25 by 16 line-style icon followed by text, for both
 * tables and lists. For a StateReference, the style comes from its state, and the text gains a
 * trace volume percent when the project has volume tracking active and the system is of the
 * default flow type. For any other value, the style comes from the shared DataTypeFactory, which
 * is reset first. A null value gives an empty label with no icon. The same label instance is
 * configured and returned for every cell.
 */
package hec.rpt.client;

import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.LegendItemDrawUtilities;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StateLegendRenderer extends JLabel implements ListCellRenderer,
		TableCellRenderer
{

	public StateLegendRenderer()
	{
	}

	//////////////////////////////////
	/// Interface methods

	public Component getTableCellRendererComponent( JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col )
	{
		// A null cell clears both the icon and the text left over from the previous cell.
		if ( value == null )
		{
			setIcon( null );
			setText( "" );
		}
		else
		{
			String vtStr = "";
			G2dLineProperties properties;
			if ( value instanceof StateReference )
			{
				properties = ( (StateReference) value ).getState()
						.getLineProperties();
			        //only check for volume tracing with flow components
			    boolean isFlowType = false;
			    // Only systems whose type name equals the default flow type get the percent.
			    String typeName = ((StateReference)value).getSystem().getTypeName();
			    if(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName().equals(typeName))
			    	isFlowType = true;
			    Project p = ((StateReference)value).getProject();
				if (p != null && p.isVolTrkActive() && isFlowType) {
					// The ##0 pattern rounds to a whole number, so a percent of 42.6 appends " -
					// 43%" to the text.
					DecimalFormat df = new DecimalFormat("##0");
					vtStr = " - " + df.format(((StateReference)value).getTraceVolumePercent()) + "%";
				}
			}
			else
			{
				DataTypeFactory factory = DataTypeFactory.getFactory();
				// The factory is reset and then asked for styles for a one-element list, and the
				// first style in the result is used.
				factory.reset();
				List dataContainers = new ArrayList();
				dataContainers.add( value );
				List dataLineStyles = factory.getLineProperties( dataContainers, true );
				properties = (G2dLineProperties) dataLineStyles.get( 0 );
			}

			setIcon( new LegendIcon( properties ) );

			setText( value.toString() + vtStr);
		}
		return this;
	}

	///////////////////////////////////////
	/// Implementation and/or overrides

	public Component getListCellRendererComponent(JList listx, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// Mirrors the table renderer, except that it returns right after clearing the label for a
		// null value.
		if ( value == null )
		{
			setIcon( null );
			setText( "" );
			return this;
		}
		String vtStr = "";
		G2dLineProperties properties;
		if ( value instanceof StateReference )
		{
			properties = ( (StateReference) value ).getState()
					.getLineProperties();
					
			String typeName = ((StateReference)value).getSystem().getTypeName();
			boolean isFlowType = TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName().equals(typeName);
			Project p = ((StateReference)value).getProject();
			// As in the table renderer, the list adds the percent only for flow-type systems.
			if (p != null && p.isVolTrkActive() && isFlowType) {
				DecimalFormat df = new DecimalFormat("##0");
				vtStr = " - " + df.format(((StateReference)value).getTraceVolumePercent()) + "%";
			}
		}
		else
		{
			DataTypeFactory factory = DataTypeFactory.getFactory();
			factory.reset();
			List dataContainers = new ArrayList();
			dataContainers.add( value );
			List dataLineStyles = factory.getLineProperties( dataContainers, true );
			properties = (G2dLineProperties) dataLineStyles.get( 0 );
		}
		
		setIcon( new LegendIcon( properties ) );

		setText( value.toString() + vtStr);
		return this;
	}

	/**
	 * Paints the given line properties into a fixed 25 by 16 area. The graphics origin is moved to
	 * the icon position and moved back afterwards, so the caller's coordinates are unchanged.
	 */
	private class LegendIcon implements Icon
	{

		G2dLineProperties properties = null;

		public LegendIcon( G2dLineProperties lineProp )
		{
			properties = lineProp;
		}

		public void paintIcon( Component c, Graphics g, int x, int y )
		{
			Dimension d = new Dimension( getIconWidth(), getIconHeight() );
			g.translate( x, y );
			LegendItemDrawUtilities.drawLegendPict(g, properties, d, 96);
			g.translate( -x, -y );
		}

		public int getIconWidth()
		{
			return 25;
		}

		public int getIconHeight()
		{
			return 16;
		}

	}
}
