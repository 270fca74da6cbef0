/* Stand-in for the outside class hec.heclib.dss.DSSPathname (library not available): only the members this program calls. */
package hec.heclib.dss;

/** A record pathname "/A/B/C/D/E/F/". */
public class DSSPathname implements Cloneable
{
	private String[] _parts = {"", "", "", "", "", ""};

	public DSSPathname()
	{
	}

	public DSSPathname(String pathname)
	{
		setPathname(pathname);
	}

	public void setPathname(String pathname)
	{
		_parts = new String[] {"", "", "", "", "", ""};
		String s = pathname == null ? "" : pathname.trim();
		if (s.startsWith("/"))
		{
			s = s.substring(1);
		}
		String[] tokens = s.split("/", -1);
		for (int i = 0; i < 6 && i < tokens.length; i++)
		{
			_parts[i] = tokens[i];
		}
	}

	public String aPart()
	{
		return _parts[0];
	}

	public String bPart()
	{
		return _parts[1];
	}

	public String cPart()
	{
		return _parts[2];
	}

	public String ePart()
	{
		return _parts[4];
	}

	public String fPart()
	{
		return _parts[5];
	}

	public String getCPart()
	{
		return cPart();
	}

	public String getFPart()
	{
		return fPart();
	}

	public void setAPart(String s)
	{
		_parts[0] = s == null ? "" : s;
	}

	public void setBPart(String s)
	{
		_parts[1] = s == null ? "" : s;
	}

	public void setCPart(String s)
	{
		_parts[2] = s == null ? "" : s;
	}

	public void setDPart(String s)
	{
		_parts[3] = s == null ? "" : s;
	}

	public void setEPart(String s)
	{
		_parts[4] = s == null ? "" : s;
	}

	public void setFPart(String s)
	{
		_parts[5] = s == null ? "" : s;
	}

	public String pathname()
	{
		return "/" + String.join("/", _parts) + "/";
	}

	public String getPathname()
	{
		return pathname();
	}

	@Override
	public String toString()
	{
		return pathname();
	}

	@Override
	public Object clone()
	{
		DSSPathname copy = new DSSPathname();
		copy._parts = _parts.clone();
		return copy;
	}
}
