/* Stand-in for the outside class hec.gfx2d.G2dComponent (library not available): only the members this program calls. */
package hec.gfx2d;

import javax.swing.JComponent;

/**
 * Base of the plot's drawing components.
 */
public class G2dComponent extends JComponent
{
}
