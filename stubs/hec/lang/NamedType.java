/* Stand-in for the outside class hec.lang.NamedType (library not available): only the members this program calls. */
package hec.lang;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * An observable object with a name, a description and an index. The modified flag is the
 * Observable "changed" flag, so setChanged() marks the object modified and setModified(false)
 * clears it. Changing the name or the description marks the object modified.
 */
public class NamedType extends Observable implements Observer
{
	private String _name = "";
	private String _description = "";
	private int _index = Integer.MIN_VALUE;

	public NamedType()
	{
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		if (!Objects.equals(_name, name))
		{
			_name = name;
			setModified(true);
		}
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		if (!Objects.equals(_description, description))
		{
			_description = description;
			setModified(true);
		}
	}

	/**
	 * Integer.MIN_VALUE until an index is assigned.
	 */
	public int getIndex()
	{
		return _index;
	}

	public void setIndex(int index)
	{
		_index = index;
	}

	public boolean isModified()
	{
		return hasChanged();
	}

	public void setModified(boolean modified)
	{
		if (modified)
		{
			setChanged();
		}
		else
		{
			clearChanged();
		}
	}

	/**
	 * A change in an observed object marks this object modified.
	 */
	public void update(Observable o, Object arg)
	{
		setModified(true);
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
