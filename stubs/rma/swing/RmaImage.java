/* Stand-in for the outside class rma.swing.RmaImage (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Component;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images by resource name from the class path (e.g. "images/icons/rpt/console.gif").
 * A resource that cannot be found gives null (no icon), not an error.
 */
public class RmaImage
{
	private static URL find(String resource)
	{
		ClassLoader loader = RmaImage.class.getClassLoader();
		URL url = loader != null ? loader.getResource(resource) : null;
		return url != null ? url : ClassLoader.getSystemResource(resource);
	}

	public static ImageIcon getImageIcon(String resource)
	{
		URL url = find(resource);
		return url != null ? new ImageIcon(url) : null;
	}

	/**
	 * Returns the image fully loaded, or null; the component is not needed for loading.
	 */
	public static Image loadURLImage(Component component, String resource)
	{
		ImageIcon icon = getImageIcon(resource);
		return icon != null ? icon.getImage() : null;
	}

	/**
	 * Icons cut from a horizontal strip of width x height cells.
	 */
	public static CompositeIconFactory getCompositeIconFactory(String stripResource, int width, int height)
	{
		return new CompositeIconFactory(loadURLImage(null, stripResource), width, height);
	}
}
