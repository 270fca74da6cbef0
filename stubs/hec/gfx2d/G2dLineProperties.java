/* Stand-in for the outside class hec.gfx2d.G2dLineProperties (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * Drawing style of one curve: line colour/width/dash pattern, step style (1 = step), fill (type 0
 * none, else the area under/between; transparency in percent, pattern as FillPatternFactory) and
 * point symbols. Setters mark the object modified.
 */
public class G2dLineProperties implements Cloneable
{
	public static final float[] DASH_STYLE_PATTERN = {8f, 4f};
	public static final float[] DOT_STYLE_PATTERN = {2f, 3f};

	public Color _lineColor = Color.black;
	public float _lineWidth = 1f;
	public float[] _linePattern;
	public int _lineStepStyle;
	public int _fillType;
	public Color _fillColor;
	public int _fillTransparency;
	public int _fillPattern;
	public boolean _drawPoints;
	public boolean _autoSkipPoints;
	public int _symbolType;
	public float _symbolSize = 6f;
	public Color _symbolFillColor;
	public Color _symbolLineColor;
	private boolean _modified;

	public G2dLineProperties()
	{
	}

	/**
	 * Copy of p (defaults when p is null).
	 */
	public G2dLineProperties(G2dLineProperties p)
	{
		if (p != null)
		{
			copyCurveProperties(p);
		}
	}

	public void copyCurveProperties(G2dLineProperties p)
	{
		_lineColor = p._lineColor;
		_lineWidth = p._lineWidth;
		_linePattern = p._linePattern == null ? null : p._linePattern.clone();
		_lineStepStyle = p._lineStepStyle;
		_fillType = p._fillType;
		_fillColor = p._fillColor;
		_fillTransparency = p._fillTransparency;
		_fillPattern = p._fillPattern;
		_drawPoints = p._drawPoints;
		_autoSkipPoints = p._autoSkipPoints;
		_symbolType = p._symbolType;
		_symbolSize = p._symbolSize;
		_symbolFillColor = p._symbolFillColor;
		_symbolLineColor = p._symbolLineColor;
	}

	/**
	 * Stroke of a line of the given width and dash pattern (null = solid).
	 */
	static BasicStroke stroke(float width, float[] pattern)
	{
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, pattern, 0f);
	}

	public Color getLineColor()
	{
		return _lineColor;
	}

	public void setLineColor(Color c)
	{
		_lineColor = c;
		_modified = true;
	}

	public float getLineWidth()
	{
		return _lineWidth;
	}

	public void setLineWidth(float w)
	{
		_lineWidth = w;
		_modified = true;
	}

	public float[] getLinePattern()
	{
		return _linePattern;
	}

	/**
	 * @param pattern BasicStroke dash array, null = solid
	 */
	public void setLinePattern(float[] pattern)
	{
		_linePattern = pattern == null ? null : pattern.clone();
		_modified = true;
	}

	public int getLineStepStyle()
	{
		return _lineStepStyle;
	}

	public void setLineStepStyle(int style)
	{
		_lineStepStyle = style;
		_modified = true;
	}

	public int getFillType()
	{
		return _fillType;
	}

	public void setFillType(int type)
	{
		_fillType = type;
		_modified = true;
	}

	public Color getFillColor()
	{
		return _fillColor;
	}

	public void setFillColor(Color c)
	{
		_fillColor = c;
		_modified = true;
	}

	/**
	 * @return percent: 0 opaque ... 100 invisible
	 */
	public int getFillTransparency()
	{
		return _fillTransparency;
	}

	public void setFillTransparency(int percent)
	{
		_fillTransparency = percent;
		_modified = true;
	}

	public int getFillPattern()
	{
		return _fillPattern;
	}

	public boolean isDrawPoints()
	{
		return _drawPoints;
	}

	public void setDrawPoints(boolean b)
	{
		_drawPoints = b;
		_modified = true;
	}

	public boolean isAutoSkipPoints()
	{
		return _autoSkipPoints;
	}

	public void setAutoSkipPoints(boolean b)
	{
		_autoSkipPoints = b;
		_modified = true;
	}

	public int getSymbolType()
	{
		return _symbolType;
	}

	public void setSymbolType(int type)
	{
		_symbolType = type;
		_modified = true;
	}

	public float getSymbolSize()
	{
		return _symbolSize;
	}

	public void setSymbolSize(float size)
	{
		_symbolSize = size;
		_modified = true;
	}

	/**
	 * @return symbol fill colour (the line colour when none is set)
	 */
	public Color getSymbolFillColor()
	{
		return _symbolFillColor == null ? _lineColor : _symbolFillColor;
	}

	public void setSymbolFillColor(Color c)
	{
		_symbolFillColor = c;
		_modified = true;
	}

	/**
	 * @return symbol outline colour (the line colour when none is set)
	 */
	public Color getSymbolLineColor()
	{
		return _symbolLineColor == null ? _lineColor : _symbolLineColor;
	}

	public void setSymbolLineColor(Color c)
	{
		_symbolLineColor = c;
		_modified = true;
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void writeProperties(BufferedWriter out, String endTag) throws IOException
	{
		PropertiesSerializer.write(out, "LineColor", PropertiesSerializer.color(_lineColor));
		PropertiesSerializer.write(out, "LineWidth", _lineWidth);
		PropertiesSerializer.write(out, "LinePattern", PropertiesSerializer.pattern(_linePattern));
		PropertiesSerializer.write(out, "LineStepStyle", _lineStepStyle);
		PropertiesSerializer.write(out, "FillType", _fillType);
		PropertiesSerializer.write(out, "FillColor", PropertiesSerializer.color(_fillColor));
		PropertiesSerializer.write(out, "FillTransparency", _fillTransparency);
		PropertiesSerializer.write(out, "FillPattern", _fillPattern);
		PropertiesSerializer.write(out, "DrawPoints", _drawPoints);
		PropertiesSerializer.write(out, "AutoSkipPoints", _autoSkipPoints);
		PropertiesSerializer.write(out, "SymbolType", _symbolType);
		PropertiesSerializer.write(out, "SymbolSize", _symbolSize);
		PropertiesSerializer.write(out, "SymbolFillColor", PropertiesSerializer.color(_symbolFillColor));
		PropertiesSerializer.write(out, "SymbolLineColor", PropertiesSerializer.color(_symbolLineColor));
		if (endTag != null)
		{
			out.write(endTag);
			out.newLine();
		}
	}

	/**
	 * Reads the lines writeProperties wrote, up to and including endTag; missing keys keep their
	 * values.
	 */
	public void readProperties(BufferedReader in, String endTag) throws IOException
	{
		Map<String, String> m = PropertiesSerializer.read(in, endTag);
		_lineColor = PropertiesSerializer.color(m.get("LineColor"), _lineColor);
		_lineWidth = PropertiesSerializer.toFloat(m.get("LineWidth"), _lineWidth);
		_linePattern = PropertiesSerializer.pattern(m.get("LinePattern"), _linePattern);
		_lineStepStyle = PropertiesSerializer.toInt(m.get("LineStepStyle"), _lineStepStyle);
		_fillType = PropertiesSerializer.toInt(m.get("FillType"), _fillType);
		_fillColor = PropertiesSerializer.color(m.get("FillColor"), _fillColor);
		_fillTransparency = PropertiesSerializer.toInt(m.get("FillTransparency"), _fillTransparency);
		_fillPattern = PropertiesSerializer.toInt(m.get("FillPattern"), _fillPattern);
		_drawPoints = PropertiesSerializer.toBoolean(m.get("DrawPoints"), _drawPoints);
		_autoSkipPoints = PropertiesSerializer.toBoolean(m.get("AutoSkipPoints"), _autoSkipPoints);
		_symbolType = PropertiesSerializer.toInt(m.get("SymbolType"), _symbolType);
		_symbolSize = PropertiesSerializer.toFloat(m.get("SymbolSize"), _symbolSize);
		_symbolFillColor = PropertiesSerializer.color(m.get("SymbolFillColor"), _symbolFillColor);
		_symbolLineColor = PropertiesSerializer.color(m.get("SymbolLineColor"), _symbolLineColor);
	}

	@Override
	public G2dLineProperties clone()
	{
		try
		{
			G2dLineProperties p = (G2dLineProperties) super.clone();
			p._linePattern = _linePattern == null ? null : _linePattern.clone();
			return p;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof G2dLineProperties))
		{
			return false;
		}
		G2dLineProperties p = (G2dLineProperties) obj;
		return Objects.equals(_lineColor, p._lineColor) && _lineWidth == p._lineWidth
				&& Arrays.equals(_linePattern, p._linePattern) && _lineStepStyle == p._lineStepStyle
				&& _fillType == p._fillType && Objects.equals(_fillColor, p._fillColor)
				&& _fillTransparency == p._fillTransparency && _fillPattern == p._fillPattern
				&& _drawPoints == p._drawPoints && _autoSkipPoints == p._autoSkipPoints
				&& _symbolType == p._symbolType && _symbolSize == p._symbolSize
				&& Objects.equals(_symbolFillColor, p._symbolFillColor)
				&& Objects.equals(_symbolLineColor, p._symbolLineColor);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_lineColor, _lineWidth, _fillType, _fillColor, _symbolType);
	}
}
