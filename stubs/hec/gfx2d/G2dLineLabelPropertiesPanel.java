/* Stand-in for the outside class hec.gfx2d.G2dLineLabelPropertiesPanel (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the label of a G2dMarkerProperties. jLabelPanel (GridBagLayout) holds rows 0-4: show
 * label, text, colour, font size and alignment along the line; subclasses may add rows below.
 */
public class G2dLineLabelPropertiesPanel extends JPanel
{
	/**
	 * Sides of a marker's bounds a label can be anchored to.
	 */
	public static class AnchorPosition
	{
		public static final String[] LABELS = {"North", "South", "East", "West"};
	}

	private static final String[] ALIGNMENTS = {"Start", "Center", "End"};

	protected JPanel jLabelPanel = new JPanel(new GridBagLayout());
	private final JCheckBox _drawLabel = new JCheckBox("Show Label");
	private final JTextField _text = new JTextField(20);
	private final G2dMarkerPropertiesPanel.ColorBox _color = new G2dMarkerPropertiesPanel.ColorBox();
	private final JSpinner _fontSize = new JSpinner(new SpinnerNumberModel(12, 6, 72, 1));
	private final JComboBox<String> _alignment = new JComboBox<>(ALIGNMENTS);
	private G2dMarkerProperties _properties;

	public G2dLineLabelPropertiesPanel()
	{
		super(new BorderLayout());
		G2dMarkerPropertiesPanel.addRow(jLabelPanel, 0, "", _drawLabel);
		G2dMarkerPropertiesPanel.addRow(jLabelPanel, 1, "Text:", _text);
		G2dMarkerPropertiesPanel.addRow(jLabelPanel, 2, "Color:", _color);
		G2dMarkerPropertiesPanel.addRow(jLabelPanel, 3, "Font Size:", _fontSize);
		G2dMarkerPropertiesPanel.addRow(jLabelPanel, 4, "Alignment:", _alignment);
		add(jLabelPanel, BorderLayout.NORTH);
	}

	public void setData(G2dMarkerProperties properties)
	{
		_properties = properties;
	}

	public void fillPanel()
	{
		G2dMarkerProperties p = _properties != null ? _properties : new G2dMarkerProperties();
		_drawLabel.setSelected(p.drawLabel);
		_text.setText(p.labelText);
		_color.setColor(p.labelColor);
		_fontSize.setValue(p.labelFontSize);
		_alignment.setSelectedIndex(p.labelAlignment);
	}

	public void savePanel()
	{
		if (_properties == null)
		{
			return;
		}
		_properties.drawLabel = _drawLabel.isSelected();
		_properties.labelText = _text.getText();
		_properties.labelColor = _color.getColor();
		_properties.labelFontSize = ((Number) _fontSize.getValue()).intValue();
		_properties.labelAlignment = _alignment.getSelectedIndex();
	}
}
