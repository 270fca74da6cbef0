package hec.rpt.model;

import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The recommendation curve of a state reference: the low flow over the water year with the pulses
 * of its components inserted (StateReference.generateAllFlowComponentCurve). Daily values are
 * at 2400 of each day; the base water year is 01Oct1901 to 30Sep1902.
 */
class RecommendationCurveTest
{
	/** The state reference of "Lower Reach" in the sample project, read as the current project. */
	static StateReference sample(String state) throws Exception
	{
		Project p = new Project();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				RecommendationCurveTest.class.getResourceAsStream("/hec/rpt/action/samples/SampleRiver.eco"))))
		{
			p.readData(r);
		}
		Project.setCurrentProject(p);
		return p.getSystemManager().getSystem("Lower Reach").getStateReference(state);
	}

	/** The daily values from the given day on. */
	private static double[] days(TimeSeriesContainer tsc, String first, int n)
	{
		int i = Arrays.binarySearch(tsc.times, new HecTime(first, "2400").value());
		assertTrue(i >= 0, first);
		return Arrays.copyOfRange(tsc.values, i, i + n);
	}

	/** Stepped lows with the spring pulse (20Mar, 10 days, peak 1500 held 2 days): one value a day, ramps, held peak. */
	@Test
	void lowFlowWithPulseOverTheWaterYear() throws Exception
	{
		TimeSeriesContainer tsc = sample("Dry").generateAllFlowComponentCurve();
		assertEquals(365, tsc.times.length);
		assertEquals(new HecTime("01Oct1901", "2400").value(), tsc.times[0]);
		for (int i = 1; i < tsc.times.length; i++)
		{
			assertEquals(1440, tsc.times[i] - tsc.times[i - 1]);
		}
		assertArrayEquals(new double[] { 150, 150, 300 }, days(tsc, "13Mar1902", 3));
		assertArrayEquals(new double[] { 300, 540, 780, 1020, 1260, 1500, 1500, 1260, 1020, 780, 540, 300, 300 },
				days(tsc, "19Mar1902", 13), 1e-9);
		assertArrayEquals(new double[] { 300, 120 }, days(tsc, "14Jun1902", 2));
		assertEquals(120, tsc.values[364]);
	}

	/** Several components combine by the larger value; a flow type filter keeps the others out; linear lows interpolate. */
	@Test
	void componentsCombineAndFilterByType() throws Exception
	{
		StateReference dry = sample("Dry");
		Flow april = new Flow();
		april.setName("April pulse");
		april.setStartTime("01Apr");
		april.setEndTime("30Apr");
		april.getPulseFlow().addValue("10Apr", 4, 800, 2);
		dry.addFlow(april);
		TimeSeriesContainer all = dry.generateAllFlowComponentCurve();
		assertEquals(1500, days(all, "24Mar1902", 1)[0]);
		assertArrayEquals(new double[] { 300, 550, 800, 800, 550, 300 }, days(all, "09Apr1902", 6), 1e-9);
		TimeSeriesContainer floods = dry.generateAllFlowComponentCurve(true, Flow.FLOOD_FLOW);
		assertEquals(300, Arrays.stream(days(floods, "15Mar1902", 60)).max().getAsDouble());

		StateReference wet = sample("Wet");
		double lowOn17Jan = 400 + 300 * 108 / 165.0;
		assertEquals(lowOn17Jan, days(wet.generateAllFlowComponentCurve(true, Flow.PULSE_FLOW), "17Jan1902", 1)[0], 1e-9);
		assertEquals(6000, days(wet.generateAllFlowComponentCurve(), "17Jan1902", 1)[0]);
	}
}
