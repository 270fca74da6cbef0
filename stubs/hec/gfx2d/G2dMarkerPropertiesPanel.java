/* Stand-in for an outside marker line properties panel of hec.gfx2d (library not available): the base the
 * program's RptLineMarkerPropertiesPanel is taken to extend; only the members that class is used with. */
package hec.gfx2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the line and fill of a G2dMarkerProperties: colour, dash style, width, fill type, fill
 * colour and fill pattern. fillPanel shows the properties given to setData, savePanel writes the
 * controls back into them, clearPanel shows the defaults.
 */
public class G2dMarkerPropertiesPanel extends JPanel
{
	private static final String[] STYLES = {"Solid", "Dash", "Dot", "Dash Dot"};
	private static final float[][] PATTERNS = {null, G2dLineProperties.DASH_STYLE_PATTERN,
			G2dLineProperties.DOT_STYLE_PATTERN, {8f, 3f, 2f, 3f}};
	private static final String[] FILL_TYPES = {"None", "Inside", "Outside"};
	private static final String[] FILL_PATTERNS = {"Solid", "Horizontal", "Vertical", "Diagonal /", "Diagonal \\",
			"Cross", "Diagonal Cross", "Dots"};

	private final ColorBox _lineColor = new ColorBox();
	private final JComboBox<String> _style = new JComboBox<>(STYLES);
	private final JSpinner _width = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 20.0, 0.5));
	private final JComboBox<String> _fillType = new JComboBox<>(FILL_TYPES);
	private final ColorBox _fillColor = new ColorBox();
	private final JComboBox<String> _fillPattern = new JComboBox<>(FILL_PATTERNS);
	private G2dMarkerProperties _properties;

	public G2dMarkerPropertiesPanel()
	{
		super(new GridBagLayout());
		addRow(this, 0, "Line Color:", _lineColor);
		addRow(this, 1, "Line Style:", _style);
		addRow(this, 2, "Line Width:", _width);
		addRow(this, 3, "Fill:", _fillType);
		addRow(this, 4, "Fill Color:", _fillColor);
		addRow(this, 5, "Fill Pattern:", _fillPattern);
	}

	/**
	 * Adds a caption and its control as row "row" of a GridBagLayout panel.
	 */
	static void addRow(JPanel panel, int row, String caption, JComponent control)
	{
		panel.add(new JLabel(caption), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(control, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * The colour lists always show colour names next to the swatches (the program asks for them).
	 */
	public void setRenderColorNames(boolean b)
	{
	}

	/**
	 * There is no sample to show (the program hides it).
	 */
	public void setSamplePanelVisible(boolean b)
	{
	}

	public void setData(G2dMarkerProperties properties)
	{
		_properties = properties;
	}

	public void clearPanel()
	{
		showProperties(new G2dMarkerProperties());
	}

	public void fillPanel()
	{
		showProperties(_properties != null ? _properties : new G2dMarkerProperties());
	}

	public void savePanel()
	{
		if (_properties != null)
		{
			save(_properties);
		}
	}

	private void showProperties(G2dMarkerProperties p)
	{
		_lineColor.setColor(p.lineColor);
		int style = 0;
		while (style < PATTERNS.length && !Arrays.equals(PATTERNS[style], p.lineStylePattern))
		{
			style++;
		}
		_style.setSelectedIndex(style < PATTERNS.length ? style : -1);
		_width.setValue((double) p.lineWidth);
		_fillType.setSelectedIndex(p.getFillType());
		_fillColor.setColor(p.fillColor);
		_fillPattern.setSelectedIndex(p.fillPattern);
	}

	private void save(G2dMarkerProperties p)
	{
		p.lineColor = _lineColor.getColor();
		if (_style.getSelectedIndex() >= 0)
		{
			float[] pattern = PATTERNS[_style.getSelectedIndex()];
			p.lineStylePattern = pattern == null ? null : pattern.clone();
		}
		p.lineWidth = ((Number) _width.getValue()).floatValue();
		p.setFillType(_fillType.getSelectedIndex());
		p.fillColor = _fillColor.getColor();
		p.fillPattern = _fillPattern.getSelectedIndex();
	}

	/**
	 * Combo box of named colours; a colour not in the list is added when shown.
	 */
	static class ColorBox extends JComboBox<Color>
	{
		private static final Color[] COLORS = {Color.black, Color.blue, Color.red, new Color(0, 150, 0),
				Color.magenta, Color.orange, Color.cyan, Color.yellow, Color.gray, Color.lightGray, Color.white};
		private static final String[] NAMES = {"Black", "Blue", "Red", "Green", "Magenta", "Orange", "Cyan",
				"Yellow", "Gray", "Light Gray", "White"};

		ColorBox()
		{
			super(COLORS);
			setRenderer(new DefaultListCellRenderer()
			{
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
						boolean focus)
				{
					Color c = (Color) value;
					int i = Arrays.asList(COLORS).indexOf(c);
					String name = c == null ? "" : i >= 0 ? NAMES[i] : c.getRed() + "," + c.getGreen() + "," + c.getBlue();
					super.getListCellRendererComponent(list, name, index, selected, focus);
					setIcon(c == null ? null : new Swatch(c));
					return this;
				}
			});
		}

		void setColor(Color c)
		{
			if (c != null && ((DefaultComboBoxModel<Color>) getModel()).getIndexOf(c) < 0)
			{
				addItem(c);
			}
			setSelectedItem(c);
		}

		Color getColor()
		{
			return (Color) getSelectedItem();
		}
	}

	private static class Swatch implements Icon
	{
		private final Color _color;

		Swatch(Color color)
		{
			_color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(_color);
			g.fillRect(x, y, 20, 10);
			g.setColor(Color.darkGray);
			g.drawRect(x, y, 20, 10);
		}

		@Override
		public int getIconWidth()
		{
			return 21;
		}

		@Override
		public int getIconHeight()
		{
			return 11;
		}
	}
}
