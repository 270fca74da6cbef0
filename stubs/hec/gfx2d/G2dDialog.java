/* Stand-in for the outside class hec.gfx2d.G2dDialog (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Window showing a plot of its own, made by createDefaultG2dPanel.
 */
public class G2dDialog extends JDialog
{
	private final G2dPanel _plotPanel;

	public G2dDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		_plotPanel = createDefaultG2dPanel();
		if (_plotPanel != null)
		{
			getContentPane().add(_plotPanel);
		}
		setSize(800, 600);
	}

	protected G2dPanel createDefaultG2dPanel()
	{
		return new G2dPanel();
	}

	/**
	 * @return the dialog's plot, null when createDefaultG2dPanel made none
	 */
	public G2dPanel getPlotpanel()
	{
		return _plotPanel;
	}
}
