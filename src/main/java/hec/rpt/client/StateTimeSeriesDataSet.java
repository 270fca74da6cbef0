/*
 * Time series data set linked to an optional DSS link that supplies its line style and visibility.
 * It listens to the link and turns a "Color_Change" property event into an observer notification
 * carrying "ColorChange". Setting line properties registers them with the color factory under the
 * series' full name, when the factory is a StateColorFactory, and pushes them to the link. Its
 * listener is detached during that push, so events the link fires then do not reach it. Equality
 * adds link identity to the superclass test.
 */
package hec.rpt.client;

import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.DSSLink;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StateTimeSeriesDataSet extends PulsinatorTimeSeries implements
		StateLineDrawPropertiesProvider, PropertyChangeListener
{

	G2dLineProperties _lineProperties = null;
	DSSLink _link = null;

	/**
	 * Constructs a new StateTimeSeriesDataSet instance.
	 * 
	 * @param tsc The TimeSeriesContainer
	 */
	public StateTimeSeriesDataSet( TimeSeriesContainer tsc )
	{
		super( tsc );
	}

	//////////////////////////////////////////////////////////
	//// Listeners
	public void propertyChange( PropertyChangeEvent e )
	{
		// Other property names are ignored.
		if ( e.getPropertyName().equals( "Color_Change" ) )
		{
			setChanged();
			notifyObservers( "ColorChange" );
		}
	}

	//////////////////////////////////////////////////////////
	//// Accessor methods
	public DSSLink getDssLink()
	{
		return _link;
	}

	public void setDssLink( DSSLink dssLink )
	{
		// Detaches from the old link before switching; a null link keeps the current line
		// properties and visibility.
		if ( _link != null )
		{
			_link.removePropertyChanageListener( this );
		}
		_link = dssLink;
		if ( _link != null )
		{
			// A non-null link replaces the line properties and sets visibility from the link's
			// selected flag.
			_lineProperties = _link.getLineProperties();
			setVisible( _link.getSelected() );
			_link.addPropertyChanageListener( this );
		}
	}

	//////////////////////////////////////////////////////////
	//// Implementation of StateLineDrawPropertiesProvider
	public G2dLineProperties getStateLineProperties()
	{
		return _lineProperties;
	}

	//////////////////////////////////////////////////////////
	//// Implementation of StateLineDrawPropertiesProvider
	public void setStateLineProperties( G2dLineProperties properties )
	{
		if ( _link != null )
		{
			_link.removePropertyChanageListener( this );
		}
		_lineProperties = properties;
		// register the line properties with the color factory
		DataTypeFactory factory = DataTypeFactory.getFactory();
		if ( factory instanceof StateColorFactory )
		{
			( (StateColorFactory) factory ).putTimeSeriesLineColors(
					_timeSeries.fullName, _lineProperties );
		}
		if ( _link != null )
		{
			_link.setLineProperties( properties );
			_link.addPropertyChanageListener( this );
		}
	}

	///////////////////////////////////////
	/// Implementation and/or overrides

	@Override
	public boolean equals( Object obj )
	{
		if ( obj == this )
		{
			return true;
		}
		if ( !( obj instanceof StateTimeSeriesDataSet ) )
		{
			return false;
		}
		boolean equals = super.equals( obj );
		if ( _link == null )
		{
			return equals;
		}
		// Two sets with equal series are equal only if they share the same link object; when this
		// set has no link, the superclass result alone decides.
		return equals && ( (StateTimeSeriesDataSet) obj )._link == _link;
	}

}
