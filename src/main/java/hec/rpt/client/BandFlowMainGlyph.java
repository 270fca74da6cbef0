/*
 * Draws the main plot's band flow only when the current project's PLOT_FLOW_BANDING property
 * allows it. The tooltip shows the band's name with the time and value of the point on the line
 * nearest the mouse.
 */
package hec.rpt.client;

import hec.data.DataSetException;
import hec.data.Units;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Project;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import rma.util.RMAIO;

public class BandFlowMainGlyph extends BandFlowGlyph
{

	public BandFlowMainGlyph(Viewport v, BandFlowMainPlotObject map, Scale scl) 
	{
		super(v,map,scl);
	}

	public void draw(Graphics g)
	{
	 	//See if we are plotting the bands
		Project p = Project.getCurrentProject();
		String projKey[] = {p.getName()};
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		String key = PulsinatorProperties.PLOT_FLOW_BANDING.format(projKey);
        // A missing property reads as "YES", and the check ignores case, so bands are plotted
        // unless the property is turned off.
        String plotFlowBand = properties.getProperty(key, "YES");
        boolean bPlotFlowBand = ("YES".equalsIgnoreCase(plotFlowBand));
		
		if (!bPlotFlowBand) return;
		
		super.draw(g);
	}

	public String getToolTipText(MouseEvent e)
	{
		if (e == null) return null;

		LocalPt pt = new LocalPt(e.getX(), e.getY());
		G2dObject obj = getG2dObject();

		// Only mouse positions on the line get a tooltip. The y value is converted to the display
		// unit system unless the parameter id is -1 or either unit system is 0. If the conversion
		// throws DataSetException, the raw value is shown instead, and either value is rounded to
		// 2 decimals.
		if (_line.contains(pt)) {
			WorldPt wp = new WorldPt();
			double distance = _line.getNearestLocation(pt, wp);
			if (distance != Double.NEGATIVE_INFINITY) {
				String xvalstr = "";

				HecTime h = new HecTime();
				h.set((int) wp.e);
				xvalstr = h.dateAndTime();

				try {
					double yVal; 
					if (obj.getYParameterId() == -1
							|| obj.getUnitSystem() == 0
							|| this._scale.getDisplayUnitSystem() == 0) {
						yVal = wp.n;
					} else {
						yVal = Units.convertUnits(wp.n,
								obj.getYParameterId(), obj.getUnitSystem(),
								this._scale.getDisplayUnitSystem());
					}

					return "<html>" + obj.getName() + "<br>[" + xvalstr + ", "
							+ RMAIO.setPrecision2(yVal, 2) + "]</html>";
				} catch (DataSetException ex) {
					return "<html>" + obj.getName() + "<br>[" + xvalstr + ", "
							+ RMAIO.setPrecision2(wp.n, 2) + "]</html>";
				}
			}
		}
		return null;
	}
}
