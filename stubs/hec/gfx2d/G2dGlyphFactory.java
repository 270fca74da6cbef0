/* Stand-in for the outside class hec.gfx2d.G2dGlyphFactory (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Scale;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the glyph of a plot object from the glyph class mapped to the object's exact class name;
 * the glyph class needs a public constructor (Viewport, object class, Scale). Objects without a
 * mapping get a DefaultG2dGlyph.
 */
public class G2dGlyphFactory
{
	private static final Map<String, String> MAPPINGS = new HashMap<>();

	private G2dGlyphFactory()
	{
	}

	public static void addMapping(String plotObjectClassName, String glyphClassName)
	{
		MAPPINGS.put(plotObjectClassName, glyphClassName);
	}

	static G2dGlyph createGlyph(Viewport viewport, G2dObject obj, Scale scale)
	{
		String name = MAPPINGS.get(obj.getClass().getName());
		if (name != null)
		{
			try
			{
				for (Constructor<?> c : Class.forName(name).getConstructors())
				{
					Class<?>[] t = c.getParameterTypes();
					if (t.length == 3 && t[0].isInstance(viewport) && t[1].isInstance(obj) && t[2].isInstance(scale))
					{
						return (G2dGlyph) c.newInstance(viewport, obj, scale);
					}
				}
			}
			catch (ReflectiveOperationException e)
			{
				// the object is still shown, with the default glyph
				e.printStackTrace();
			}
		}
		return new DefaultG2dGlyph(viewport, obj, scale);
	}
}
