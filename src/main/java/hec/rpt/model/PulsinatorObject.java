/*
 * Base for named model objects that report changes through a PropertyChangeSupport created in the
 * constructor. Subclasses fire events on _changeSupport, and listeners can register either for
 * every property or for one property name.
 */
package hec.rpt.model;

import hec.lang.NamedType;
import hec.rpt.client.PulseFlowPlotObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class for top level Pulsinator objects (non containers)
 */
public class PulsinatorObject extends NamedType
{
	/**
	 * PropertyChangeSupport for Pulse Objects
	 */
	protected PropertyChangeSupport _changeSupport;
	
	public PulsinatorObject()
	{
		_changeSupport = new PropertyChangeSupport(this);
	}
	
	public void addPropertyChanageListener(PropertyChangeListener listener)
	{
		//A PulseFlowPlotObject is placed ahead of all other listeners so it is notified first
		
		if (listener instanceof PulseFlowPlotObject)
		{
			// The returned array includes listeners registered for a single name, in the form of
			// proxies. Removing and re-adding a proxy restores it under its original name.
			PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();

			for (PropertyChangeListener aListener : listeners)
				_changeSupport.removePropertyChangeListener(aListener);
			
			// When several plot objects are added this way, the one added most recently ends up
			// ahead of the rest.
			_changeSupport.addPropertyChangeListener(listener);

			for (PropertyChangeListener aListener : listeners)
				_changeSupport.addPropertyChangeListener(aListener);
		}			
		else
			_changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Listeners registered for a single name skip the reordering, so a plot object added here is
	 * not moved ahead of the others.
	 */
	public void addPropertyChanageListener(String propertyName, PropertyChangeListener listener)
	{
		_changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChanageListener(String propertyName, PropertyChangeListener listener)
	{
		_changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChanageListener(PropertyChangeListener listener)
	{
		_changeSupport.removePropertyChangeListener(listener);
	}


}
