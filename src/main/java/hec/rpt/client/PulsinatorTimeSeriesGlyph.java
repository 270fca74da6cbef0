package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Viewport;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;

/**
 * Base glyph of the time series curves (state, flow component, multi-year and DSS series). It
 * follows the colour of its StateLineDrawPropertiesProvider and writes edited line properties back
 * to it.
 */
public class PulsinatorTimeSeriesGlyph extends PulsinatorGlyph
{
	public PulsinatorTimeSeriesGlyph(Viewport view, PulsinatorTimeSeries map, Scale scl)
	{
		super(view, map, scl);
	}

	protected G2dLine createG2dLine()
	{
		return new PulsinatorLine();
	}

	/**
	 * "ColorChange" only restyles the line from the provider (null properties are ignored); any other
	 * change goes to the base glyph, which rebuilds the line from the data.
	 */
	public void update(Observable o, Object arg)
	{
		if ("ColorChange".equals(arg))
		{
			if (o instanceof StateLineDrawPropertiesProvider)
			{
				G2dLineProperties properties = ((StateLineDrawPropertiesProvider) o).getStateLineProperties();
				if (properties != null)
				{
					_line.setProperties(properties);
					_viewport.setDirty();
					_viewport.repaint();
				}
			}
			return;
		}
		super.update(o, arg);
	}

	protected class PulsinatorLine extends G2dLine
	{
		/**
		 * On OK of the properties dialog the edited properties go back to the provider of the data,
		 * e.g. the DSS link of a StateTimeSeriesDataSet.
		 */
		protected List getOKListeners()
		{
			List l = super.getOKListeners();
			l.add((ActionListener) e ->
			{
				if (_g2dObject instanceof StateLineDrawPropertiesProvider)
				{
					((StateLineDrawPropertiesProvider) _g2dObject).setStateLineProperties(getProperties());
				}
			});
			return l;
		}
	}
}
