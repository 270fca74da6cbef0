package hec.rpt.client;

import hec.gfx2d.G2dMouseAdapter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.rpt.gfx2d.G2dBandAdapter;
import hec.rpt.gfx2d.G2dLBandAdapter;
import hec.rpt.gfx2d.G2dUBandAdapter;
import hec.rpt.model.Project;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

import rma.util.RMAIO;

/**
 * Viewport of the main plot. Its menu adds "Add/Edit Markers", and it can hand the mouse to
 * drawing a band of the displayed state.
 */
public class PulsinatorViewport extends Viewport
{
	/**
	 * Shows the points of the band being drawn; null while no band is drawn.
	 */
	BandFlowEditingGlyph _bandEditingGlyph = null;

	public PulsinatorViewport(G2dPanel panel)
	{
		super(panel);
	}

	@Override
	protected void createPopupMenu()
	{
		super.createPopupMenu();
		_popupMenu.addSeparator();
		JMenuItem item = new JMenuItem("Add/Edit Markers");
		item.addActionListener(e -> editMarkers());
		_popupMenu.add(item);
	}

	/**
	 * Opens the marker editor for the system selected in the main window.
	 */
	private void editMarkers()
	{
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		Project p = Project.getCurrentProject();
		if (p == null || frame.getSelectedSystem() == null)
		{
			RMAIO.postWarning(frame, "Please select a system before adding markers.", "Message");
			return;
		}
		EditAxisMarkerDialog dialog = new EditAxisMarkerDialog(frame);
		dialog.setData(p.getSystemManager());
		dialog.fillForm();
		dialog.pack();
		// As for the thumbnail markers: the packed height at a width of 450.
		Dimension d = dialog.getPreferredSize();
		d.width = 450;
		dialog.setSize(d);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Hands the mouse to drawing the upper (1) or lower (0) band of the displayed state, or with -1
	 * back to zooming. Points of a band not yet saved are dropped.
	 */
	public void setBandEditing(int bandFlowType)
	{
		G2dMouseAdapter adapter = getMouseAdapter();
		if (adapter instanceof G2dBandAdapter)
		{
			((G2dBandAdapter) adapter).abort();
		}
		_bandEditingGlyph = null;
		adapter = null;
		if (bandFlowType >= 0)
		{
			_bandEditingGlyph = new BandFlowEditingGlyph(this, getScale());
			// The adapters find the editing glyph in this list; the viewport draws it over the plot.
			List glyphs = Collections.singletonList(_bandEditingGlyph);
			adapter = bandFlowType == BandFlowPlotObject.UPPER_BAND_FLOW ? new G2dUBandAdapter(() -> glyphs, this)
					: new G2dLBandAdapter(() -> glyphs, this);
		}
		setMouseAdapter(adapter);
		repaint();
	}

	@Override
	protected void paintGfx2(Graphics g)
	{
		super.paintGfx2(g);
		if (_bandEditingGlyph != null)
		{
			_bandEditingGlyph.draw(g);
		}
	}
}
