/* Stand-in for the outside class hec.gfx2d.G2dMarkerProperties (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * Style of a marker line at markerValue: on the y axis (drawOnAxis 1, a horizontal line) or on the
 * x axis (0, a vertical line); line, fill (type 0 none, 1 inside the bounds, 2 outside) and label.
 */
public class G2dMarkerProperties implements Cloneable
{
	public boolean drawLine;
	public boolean drawLabel;
	public int drawOnAxis = 1;
	public double markerValue = Double.NEGATIVE_INFINITY;
	public Color lineColor = Color.black;
	public Color fillColor = Color.lightGray;
	public float lineWidth = 1f;
	public float[] lineStylePattern;
	public int fillPattern;
	public String labelText = "";
	public Color labelColor = Color.black;
	public int labelFontSize = 12;
	/** Place of the label along the line: 0 start (left/bottom), 1 centre, 2 end. */
	public int labelAlignment;
	private int _fillType;

	public G2dMarkerProperties()
	{
	}

	public int getFillType()
	{
		return _fillType;
	}

	public void setFillType(int type)
	{
		_fillType = type;
	}

	public void writeProperties(BufferedWriter out, String endTag) throws IOException
	{
		PropertiesSerializer.write(out, "DrawLine", drawLine);
		PropertiesSerializer.write(out, "DrawLabel", drawLabel);
		PropertiesSerializer.write(out, "DrawOnAxis", drawOnAxis);
		PropertiesSerializer.write(out, "MarkerValue", markerValue);
		PropertiesSerializer.write(out, "LineColor", PropertiesSerializer.color(lineColor));
		PropertiesSerializer.write(out, "FillColor", PropertiesSerializer.color(fillColor));
		PropertiesSerializer.write(out, "LineWidth", lineWidth);
		PropertiesSerializer.write(out, "LinePattern", PropertiesSerializer.pattern(lineStylePattern));
		PropertiesSerializer.write(out, "FillType", _fillType);
		PropertiesSerializer.write(out, "FillPattern", fillPattern);
		PropertiesSerializer.write(out, "LabelText", labelText);
		PropertiesSerializer.write(out, "LabelColor", PropertiesSerializer.color(labelColor));
		PropertiesSerializer.write(out, "LabelFontSize", labelFontSize);
		PropertiesSerializer.write(out, "LabelAlignment", labelAlignment);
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
		drawLine = PropertiesSerializer.toBoolean(m.get("DrawLine"), drawLine);
		drawLabel = PropertiesSerializer.toBoolean(m.get("DrawLabel"), drawLabel);
		drawOnAxis = PropertiesSerializer.toInt(m.get("DrawOnAxis"), drawOnAxis);
		markerValue = PropertiesSerializer.toDouble(m.get("MarkerValue"), markerValue);
		lineColor = PropertiesSerializer.color(m.get("LineColor"), lineColor);
		fillColor = PropertiesSerializer.color(m.get("FillColor"), fillColor);
		lineWidth = PropertiesSerializer.toFloat(m.get("LineWidth"), lineWidth);
		lineStylePattern = PropertiesSerializer.pattern(m.get("LinePattern"), lineStylePattern);
		_fillType = PropertiesSerializer.toInt(m.get("FillType"), _fillType);
		fillPattern = PropertiesSerializer.toInt(m.get("FillPattern"), fillPattern);
		labelText = m.getOrDefault("LabelText", labelText);
		labelColor = PropertiesSerializer.color(m.get("LabelColor"), labelColor);
		labelFontSize = PropertiesSerializer.toInt(m.get("LabelFontSize"), labelFontSize);
		labelAlignment = PropertiesSerializer.toInt(m.get("LabelAlignment"), labelAlignment);
	}

	@Override
	public G2dMarkerProperties clone()
	{
		try
		{
			G2dMarkerProperties p = (G2dMarkerProperties) super.clone();
			p.lineStylePattern = lineStylePattern == null ? null : lineStylePattern.clone();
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
		if (!(obj instanceof G2dMarkerProperties))
		{
			return false;
		}
		G2dMarkerProperties p = (G2dMarkerProperties) obj;
		return drawLine == p.drawLine && drawLabel == p.drawLabel && drawOnAxis == p.drawOnAxis
				&& Double.compare(markerValue, p.markerValue) == 0 && Objects.equals(lineColor, p.lineColor)
				&& Objects.equals(fillColor, p.fillColor) && lineWidth == p.lineWidth
				&& Arrays.equals(lineStylePattern, p.lineStylePattern) && _fillType == p._fillType
				&& fillPattern == p.fillPattern && Objects.equals(labelText, p.labelText)
				&& Objects.equals(labelColor, p.labelColor) && labelFontSize == p.labelFontSize
				&& labelAlignment == p.labelAlignment;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(lineColor, lineWidth, _fillType, labelText);
	}
}
