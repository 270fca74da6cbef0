/* Stand-in for the outside class hec.gfx2d.AxisTics (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Tic marks and labels beside one axis of a viewport. X axes are time axes (minutes, labelled as
 * dates; a second label level adds the year), Y axes show the visible range in display units.
 */
public class AxisTics extends JComponent
{
	private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMM", Locale.ENGLISH);
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH);
	private static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy", Locale.ENGLISH);
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("ddMMMyyyy, ", Locale.ENGLISH);
	/** Tic steps tried in turn: days, months, years. */
	private static final int[][] STEPS = {{1, 1}, {1, 2}, {1, 7}, {1, 14}, {2, 1}, {2, 2}, {2, 3}, {2, 6}, {3, 1},
			{3, 2}, {3, 5}, {3, 10}, {3, 20}, {3, 50}, {3, 100}};
	private static final int TIC = 5;

	private final Viewport _viewport;
	private final String _name;

	AxisTics(Viewport viewport, String name)
	{
		_viewport = viewport;
		_name = name;
	}

	public Axis getAxis()
	{
		return _viewport.getAxis(_name);
	}

	private boolean isTimeAxis()
	{
		return _name.startsWith("X");
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		if (isTimeAxis())
		{
			return new Dimension(0, TIC + 2 + fm.getHeight() * Math.max(1, getAxis().getNumTicLabelLevels()));
		}
		return new Dimension(TIC + 4 + fm.stringWidth("-000,000.0"), 0);
	}

	protected void paintComponent(Graphics g)
	{
		Axis a = getAxis();
		Scale s = _viewport.getScale();
		double lo = a.getActMin();
		double hi = a.getActMax();
		if (!(hi > lo) || Double.isInfinite(hi - lo))
		{
			return;
		}
		s.computeScaling(_viewport.getSize());
		Point off = SwingUtilities.convertPoint(_viewport, 0, 0, this);
		g.setColor(getForeground());
		g.setFont(getFont());
		if (isTimeAxis())
		{
			paintTimeTics(g, s, lo, hi, off.x);
		}
		else
		{
			paintValueTics(g, a, lo, hi, off.y);
		}
	}

	private void paintTimeTics(Graphics g, Scale s, double lo, double hi, int off)
	{
		if (lo < -1e9 || hi > 1e9)
		{
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int max = Math.max(2, _viewport.getWidth() / 60);
		int[] step = STEPS[STEPS.length - 1];
		for (int[] c : STEPS)
		{
			double size = c[0] == 1 ? c[1] * 1440.0 : c[0] == 2 ? c[1] * 43800.0 : c[1] * 525600.0;
			if ((hi - lo) / size <= max)
			{
				step = c;
				break;
			}
		}
		boolean years = getAxis().getNumTicLabelLevels() > 1 && step[0] != 3;
		LocalDateTime t = toDate(lo).truncatedTo(ChronoUnit.DAYS);
		if (step[0] == 2)
		{
			t = t.withDayOfMonth(1);
		}
		else if (step[0] == 3)
		{
			t = t.withDayOfYear(1).withYear(t.getYear() - t.getYear() % step[1]);
		}
		int lastYear = Integer.MIN_VALUE;
		for (; minutes(t) <= hi; t = step[0] == 1 ? t.plusDays(step[1]) : step[0] == 2 ? t.plusMonths(1) : t.plusYears(step[1]))
		{
			if (minutes(t) < lo || (step[0] == 2 && (t.getMonthValue() - 1) % step[1] != 0))
			{
				continue;
			}
			int x = off + s.e2x(minutes(t));
			g.drawLine(x, 0, x, TIC);
			String label = (step[0] == 1 ? DAY : step[0] == 2 ? MONTH : YEAR).format(t);
			g.drawString(label, x - fm.stringWidth(label) / 2, TIC + 1 + fm.getAscent());
			if (years && t.getYear() != lastYear)
			{
				label = YEAR.format(t);
				g.drawString(label, x - fm.stringWidth(label) / 2, TIC + 1 + fm.getHeight() + fm.getAscent());
				lastYear = t.getYear();
			}
		}
	}

	private void paintValueTics(Graphics g, Axis a, double lo, double hi, int off)
	{
		FontMetrics fm = g.getFontMetrics();
		int h = _viewport.getHeight();
		double raw = (hi - lo) / Math.max(2, h / 40);
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw <= mag ? mag : raw <= 2 * mag ? 2 * mag : raw <= 5 * mag ? 5 * mag : 10 * mag;
		DecimalFormat df = new DecimalFormat(step >= 1 ? "#,##0" : "#,##0.0###");
		int w = getWidth();
		double first = Math.ceil(lo / step);
		for (int i = 0; i < 100 && (first + i) * step <= hi; i++)
		{
			double v = (first + i) * step;
			int y = off + (int) Math.round((hi - v) / (hi - lo) * (h - 1));
			g.drawLine(w - TIC, y, w, y);
			String label = df.format(Math.abs(v) < step / 2 ? 0 : v);
			int base = Math.max(fm.getAscent(), Math.min(getHeight() - fm.getDescent(), y + fm.getAscent() / 2));
			g.drawString(label, w - TIC - 2 - fm.stringWidth(label), base);
		}
	}

	private static LocalDateTime toDate(double minutes)
	{
		return BASE.plusMinutes((long) Math.floor(minutes));
	}

	private static double minutes(LocalDateTime t)
	{
		return ChronoUnit.MINUTES.between(BASE, t);
	}

	/**
	 * @return the time as "ddMMMyyyy, HHmm"; midnight is shown as 2400 of the day before
	 */
	static String timeString(double minutes)
	{
		LocalDateTime t = toDate(minutes);
		int m = t.getHour() * 60 + t.getMinute();
		if (m == 0)
		{
			t = t.minusDays(1);
			m = 1440;
		}
		return DATE_TIME.format(t) + String.format("%02d%02d", m / 60, m % 60);
	}
}
