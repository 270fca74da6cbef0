/* Stand-in for the outside class rma.util.RMAFilenameFilter (library not available): only the members this program calls. */
package rma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension (given without the dot); directories always pass.
 */
public class RMAFilenameFilter extends FileFilter
{
	private final String[] _extensions;
	private final String _description;

	public RMAFilenameFilter(String extension, String description)
	{
		_extensions = new String[] {extension};
		_description = description;
	}

	public String[] getExtensions()
	{
		return _extensions;
	}

	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : _extensions)
		{
			if (name.endsWith("." + ext.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return _description;
	}
}
