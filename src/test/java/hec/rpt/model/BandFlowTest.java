package hec.rpt.model;

import static org.junit.jupiter.api.Assertions.*;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import rma.util.RMAConst;

/**
 * Bands (BandFlow): points keyed by day of the year, sections drawn over part of the year, the
 * daily series over one year, and the band series of a state over its water years with the days
 * of other states missing.
 */
class BandFlowTest
{
	static int t(String date, String time)
	{
		return new HecTime(date, time).value();
	}

	/** The points as "dayOfYear:flow". */
	static String points(BandFlow band)
	{
		List<String> list = new ArrayList<>();
		for (int i = 0; i < band.size(); i++)
		{
			HecTime h = new HecTime();
			h.set(band.getTimeAt(i));
			list.add(h.dayOfYear() + ":" + Math.round(band.getFlowAt(i)));
		}
		return String.join(" ", list);
	}

	/** A time rounds up to its day; one point per day, in day order, whatever the year (leap or not). */
	@Test
	void onePointPerDayOfTheYear()
	{
		BandFlow band = new BandFlow();
		band.addPoint(t("15Dec1995", "0100"), 500);
		band.addPoint(t("04Jan2000", "1100"), 600);
		band.addPoint(t("04Jan1990", "2400"), 610);
		band.addPoint(t("01Mar2000", "2400"), 700);
		band.addPoint(t("01Mar1901", "0600"), 710);
		assertEquals("4:610 60:710 349:500", points(band));
	}

	/**
	 * A section replaces the points of the days it covers; one running over the year end replaces
	 * those after its start and before its end. Observers hear of each section once.
	 */
	@Test
	void sectionsReplaceTheDaysTheyCover()
	{
		BandFlow band = new BandFlow();
		for (String[] p : new String[][] {{"01Feb2001", "100"}, {"01Mar2001", "200"}, {"30Apr2001", "300"}, {"19Jul2001", "400"}, {"15Nov2001", "500"}})
		{
			band.addPoint(t(p[0], "2400"), Double.parseDouble(p[1]));
		}
		List<Object> heard = new ArrayList<>();
		band.addObserver((o, arg) -> heard.add(arg));
		band.addBandSection(new int[] {t("15Mar2001", "2400"), t("01Apr2001", "2400"), t("15May2001", "2400")}, new double[] {210, 220, 230});
		assertEquals("32:100 60:200 74:210 91:220 135:230 200:400 319:500", points(band));
		band.addBandSection(new int[] {t("01Dec2001", "2400"), t("15Feb2002", "2400")}, new double[] {600, 610});
		assertEquals("46:610 60:200 74:210 91:220 135:230 200:400 319:500 335:600", points(band));
		// both ends fall between the same two points, the start after the end: the whole year is covered
		band.addBandSection(new int[] {t("01Sep2002", "2400"), t("31Aug2003", "2400")}, new double[] {700, 710});
		assertEquals("243:710 244:700", points(band));
		assertEquals(List.of("BAND_FLOW_CHANGED", "BAND_FLOW_CHANGED", "BAND_FLOW_CHANGED"), heard);
		band.removeTimesAfter(t("31Aug1950", "2400"));
		assertEquals("", points(band));
	}

	/** Daily values from the first point to the same day a year later, linear between points and back to the first. */
	@Test
	void dailySeriesOverOneYear()
	{
		BandFlow band = new BandFlow();
		assertEquals(0, band.asTimeSeriesContainer().numberValues);
		band.addPoint(t("01Jan2001", "2400"), 100);
		band.addPoint(t("11Jan2001", "2400"), 200);
		TimeSeriesContainer tsc = band.asTimeSeriesContainer();
		assertEquals(1440, tsc.times[1] - tsc.times[0]);
		assertEquals(List.of(100.0, 150.0, 200.0), List.of(tsc.values[0], tsc.values[5], tsc.values[10]));
		// from 11Jan back down to 100 on 01Jan of the next year
		assertEquals(200 - 100 * 100.0 / 355, tsc.values[110], 1e-3);
		assertEquals(200 - 100 * 354.0 / 355, tsc.values[364], 1e-3);
	}

	/**
	 * The upper band series of the sample's Dry state: its water years only (2002 is Wet, so
	 * missing), the band lifts the recommendation, and a band day falls on the same date in a
	 * leap year as in other years.
	 */
	@Test
	void bandSeriesOfAState() throws Exception
	{
		TimeSeriesContainer up = RecommendationCurveTest.sample("Dry").getUpperBandFlowTimeSeries();
		double[] v = new double[up.times.length];
		for (String[] d : new String[][] {{"15Jan2002", "-"}, {"01Mar2003", "900"}, {"01Mar2004", "900"}, {"30Apr2001", "1200"}, {"30Apr2004", "1200"}, {"24Mar2004", "1500"}})
		{
			int i = Arrays.binarySearch(up.times, t(d[0], "2400"));
			assertTrue(i >= 0, d[0]);
			if (d[1].equals("-"))
			{
				assertFalse(RMAConst.isValidValue(up.values[i]), d[0]);
			}
			else
			{
				assertEquals(Double.parseDouble(d[1]), up.values[i], 1e-9, d[0]);
			}
		}
	}

	/** Points are read in the file's order; lines that are not day:date:flow are skipped; written bands read back with their style. */
	@Test
	void readAndWrite() throws Exception
	{
		BandFlow band = new BandFlow();
		band.readData(new BufferedReader(new StringReader("Point=60:01Mar:900.0\nPoint=70:11Mar\nOther=1\nPoint=120:30Apr:1200.0\nBandFlowEnd\nPoint=130:10May:1.0\n")));
		assertEquals("60:900 120:1200", points(band));
		G2dLineProperties style = new G2dLineProperties();
		style.setLineWidth(3f);
		band.setLineProperties(style);
		StringWriter out = new StringWriter();
		try (BufferedWriter w = new BufferedWriter(out))
		{
			band.writeData(w);
		}
		BandFlow back = new BandFlow();
		BufferedReader in = new BufferedReader(new StringReader(out.toString()));
		in.readLine();
		back.readData(in);
		assertEquals("60:900 120:1200", points(back));
		assertEquals(3f, back.getLineProperties().getLineWidth());
	}
}
