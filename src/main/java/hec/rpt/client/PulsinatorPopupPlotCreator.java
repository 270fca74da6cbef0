/*
 * Builds the enlarged popup dialog for a plot panel on top of the base DefaultPopupPlotCreator.
 * createPopupPlot records the source panel in _plotPanel and takes cloned line properties from its
 * visible glyphs before asking the superclass for the dialog. The createG2dDialog overloads read
 * _plotPanel to pick the popup's panel class. Once the dialog exists, createPopupPlot copies Y1
 * type definitions and labels between viewports whose scales share a name, then sets the icon,
 * title and tic label levels, and reapplies the saved line styles in traversal order. _plotPanel
 * is assigned before the superclass call, so any overload called during that call sees the current
 * panel.
 */
package hec.rpt.client;

import hec.geometry.Axis;
import hec.gfx2d.AxisTics;
import hec.gfx2d.DefaultPopupPlotCreator;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.rpt.model.TypeDefinition;

import java.awt.Frame;
import java.awt.Image;
import java.util.List;
import java.util.Vector;

public class PulsinatorPopupPlotCreator extends DefaultPopupPlotCreator
{

	
	
	
	
	/**
	 * Panel most recently passed to createPopupPlot, read by getLineStyles and every
	 * createG2dDialog overload; while it is null getLineStyles returns an empty list.
	 */
	G2dPanel _plotPanel = null;
	
	/**
	 * Rejects a null or empty plot object list, and a list whose single object is named
	 * TempPlotObjName in any letter case; a two-object list that includes that name still counts
	 * as valid.
	 */
	public boolean isValidDataToPlot(G2dPanel plotPanel)
	{
				
		List plotObjects = plotPanel.getPlotObjects();
		
		if(plotObjects == null || plotObjects.isEmpty())
			return false;
		
		if(plotObjects.size() == 1)
		{
			G2dObject gObj = (G2dObject)plotObjects.get(0);
			if(gObj != null && "TempPlotObjName".equalsIgnoreCase(gObj.getName()))
				return false;
			
		}		
		
		return true;
	}
	
	@Override
	public G2dDialog createPopupPlot(G2dPanel plotPanel)
	{
		_plotPanel = plotPanel;
		// Styles are cloned from the source panel here, before the popup panel exists, so they can
		// be matched onto its lines later.
		List lineStyles = getLineStyles();
		
		G2dDialog dialog = super.createPopupPlot(plotPanel);
		
		
		// With no dialog there is nothing to adjust, so none of the later steps run.
		if (dialog == null)
		{
			return null;
		}
		
		// find axis
		Viewport[] thumbViewports = plotPanel.getViewports();
		Viewport[] popupViewports = dialog.getPlotpanel().getViewports();

		// For each source viewport, only the first popup viewport whose scale name matches
		// (ignoring case) is updated; the break stops the inner search there.
		for (int i = 0; thumbViewports != null && i < thumbViewports.length; i++)
		{
			for (int z = 0; popupViewports != null && z < popupViewports.length; z++)
			{
				String popupScaleName = popupViewports[z].getScale().getName();
				
				if (thumbViewports[i].getScale().getName().equalsIgnoreCase(popupScaleName))
				{
					Axis popupaxis = popupViewports[z].getAxis("Y1");
					Axis thumAxis = thumbViewports[i].getAxis("Y1");
					// The type definition is copied only when both Y1 axes are TypeDefinitionAxis,
					// while the label text below is copied for every matched pair.
					if(popupaxis instanceof PlotControlPanel.TypeDefinitionAxis && thumAxis instanceof PlotControlPanel.TypeDefinitionAxis)
					{
						TypeDefinition typeDefinition = ((PlotControlPanel.TypeDefinitionAxis)thumAxis).getTypeDefinition();
						((PlotControlPanel.TypeDefinitionAxis)popupaxis).setTypeDefinition(typeDefinition);
					}
					
										
					popupViewports[z].getAxisLabel("Y1").setText(thumbViewports[i].getAxisLabel("Y1").getText());
					break;
				}
			}
		}
		
		Image image = PulsinatorIcons.FRAME_ICON;
		if (image != null)
		{
			dialog.setIconImage(image);
		}

		// set title
		if (plotPanel instanceof PulsinatorPlot)
		{
			// A PulsinatorPlot source always gets the fixed Main Plot title; other panels pass
			// their own title only when it is non-empty, otherwise the dialog keeps whatever title
			// it was built with.
			dialog.setTitle(PulsinatorTitleGenerator.generateWindowTitle("Main Plot"));
		}
		else 
		{			
			String title = plotPanel.getTitle();
			if(title != null && title.length() > 0)
				dialog.setTitle(PulsinatorTitleGenerator.generateWindowTitle(title));						
		}

		Viewport[] v = plotPanel.getViewports();

		if (v == null || v.length == 0)
		{
			return dialog;
		}

		// set tics

		AxisTics origTics = plotPanel.getViewportAxisTics(v[0], 0);

		// Tic label levels go from the source's first viewport (tics index 0) to the popup's first
		// viewport; each missing piece returns the dialog early with the work done so far.
		if (dialog.getPlotpanel() == null)
		{
			return dialog;
		}

		v = dialog.getPlotpanel().getViewports();

		if (v == null || v.length == 0)
		{
			return dialog;
		}

		AxisTics popupTics = dialog.getPlotpanel().getViewportAxisTics(v[0], 0);

		if (popupTics == null)
		{
			return dialog;
		}

		popupTics.getAxis().setNumTicLabelLevels(origTics.getAxis().getNumTicLabelLevels());
	    
		G2dPanel panel = dialog.getPlotpanel();
		Viewport[] viewports = panel.getViewports();
	    // idx runs over every line of every glyph in every popup viewport, so the n-th popup line
	    // gets the n-th saved style. With 3 styles and glyphs of 2 lines each, both lines of the
	    // first glyph and the first line of the second are restyled, and later lines keep their
	    // own properties.
	    int idx = 0;
		
	    // clone the line styles
	    for (int i = 0; !lineStyles.isEmpty() && i < viewports.length; i++)
		{
			Viewport view = viewports[i];
			Vector glyphs = view.getGlyphVector();
			for (int z = 0; z < glyphs.size(); z++)
			{
				G2dGlyph glyph = (G2dGlyph) glyphs.get(z);
				List lineProperties = glyph.getProperties().lineProperties;
				G2dLineProperties lineProp = null;
				for (int x = 0; x < lineProperties.size(); x++)
				{
					if(idx < lineStyles.size())
					{
						lineProp = (G2dLineProperties)lineProperties.get(x);
						
						G2dLineProperties tempProp = (G2dLineProperties)lineStyles.get(idx);
						idx++;
						glyph.getLine(x).copyCurveProperties(tempProp);
					}					
				}
			}
		}
		
		return dialog;
	}
	
	/**
	 * Collects the objects behind visible glyphs: a TimeSeriesDataSet must also be visible itself,
	 * while other objects need only a visible glyph. A null viewport vector gives an empty result,
	 * and viewports with a null glyph vector are skipped.
	 */
	protected Vector getPlotObjects(G2dPanel plotPanel)
	{
		List viewports = plotPanel.getViewportVector();
		Vector lineObjects = new Vector();
		
		if(viewports == null)
			return lineObjects;
		
		for (int i = 0; i < viewports.size(); i++)
		{
			Vector glyphs = ((Viewport) viewports.get(i)).getGlyphVector();

			if (glyphs == null)
			{
				continue;
			}

			for (int j = 0; j < glyphs.size(); j++)
			{
				G2dGlyph glyph = (G2dGlyph) glyphs.get(j);

				if (glyph.isVisible())
				{
					G2dObject gobj = glyph.getG2dObject();

					if (!(gobj instanceof TimeSeriesDataSet)
							|| ((TimeSeriesDataSet) gobj).isVisible())
					{
						lineObjects.add(gobj);
					}
				}
			}
		}
		return lineObjects;
	}
	
	/**
	 * A ThumbnailPlot source gets a ThumbnailPlot popup panel; any other source, including a null
	 * _plotPanel, gets a PulsinatorPlot.
	 */
	protected G2dDialog createG2dDialog(Frame frame, String title,
			boolean modal)
	{
		if(_plotPanel instanceof ThumbnailPlot)
		{
			return new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new ThumbnailPlot();
				}
			};
		}
		else 
		{
			return new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new PulsinatorPlot();
				}
			};
		}
	}

	/**
	 * Chooses the panel class the same way as the three-argument overload.
	 */
	protected G2dDialog createG2dDialog(Frame frame, String title,
			boolean modal, Vector plotObjects, Vector colorVec)
	{
		G2dDialog dialog;
		if(_plotPanel instanceof ThumbnailPlot)
		{
			dialog = new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new ThumbnailPlot();
				}
			};
		}
		else 
		{
			dialog = new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new PulsinatorPlot();
				}
			};			
		}
		
		return dialog;
	}

	/**
	 * Same ThumbnailPlot or PulsinatorPlot choice, driven by _plotPanel.
	 */
	protected G2dDialog createG2dDialog(Frame frame, String title,
			boolean modal, PlotLayout pl)
	{
		if(_plotPanel instanceof ThumbnailPlot)
		{
			return new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new ThumbnailPlot();
				}
			};
		}
		else 
		{
			return new G2dDialog(frame, title, modal)
			{
				protected G2dPanel createDefaultG2dPanel()
				{
					return new PulsinatorPlot();
				}
			};
		}
	}
	
	/**
	 * Uses the same visibility filter and traversal order as getPlotObjects and adds clones rather
	 * than the source properties. A glyph with a null line adds nothing, so every later style
	 * moves one position earlier in the list.
	 */
	protected Vector getLineStyles()
	{
		Vector linePropsList = new Vector();
		
		if(_plotPanel == null)
			return linePropsList;
		
		List viewports = _plotPanel.getViewportVector();
		
		if(viewports == null)
			return linePropsList;
		
		for (int i = 0; i < viewports.size(); i++)
		{
			Vector glyphs = ((Viewport) viewports.get(i)).getGlyphVector();

			if (glyphs == null)
			{
				continue;
			}

			for (int j = 0; j < glyphs.size(); j++)
			{
				G2dGlyph glyph = (G2dGlyph) glyphs.get(j);

				if (glyph.isVisible())
				{
					G2dObject gobj = glyph.getG2dObject();

					if (!(gobj instanceof TimeSeriesDataSet)
							|| ((TimeSeriesDataSet) gobj).isVisible())
					{
						G2dLine line = glyph.getLine();
						
						if(line != null)
						{
							linePropsList.add(line.getProperties().clone());
						}
					}
				}
			}
		}
		
		return linePropsList;
	}

}
