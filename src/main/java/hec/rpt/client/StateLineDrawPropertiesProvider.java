/*
 * Contract for objects that get and set the line style used to draw a state.
 */
package hec.rpt.client;

import hec.gfx2d.G2dLineProperties;

public interface StateLineDrawPropertiesProvider
{
	public G2dLineProperties getStateLineProperties();

	public void setStateLineProperties( G2dLineProperties properties );

}
