/*
 * Checks how a system's volume-tracking numbers come out for a small Creek project read from
 * generated text. The helper `open` writes and reads that project and makes it current. `observed`
 * builds a daily flow series. `trace` runs the trace-volume calculation for water years 2001 to
 * 2004 and returns one percentage per state. The band test writes the observed series to a DSS
 * file and links the system to it before running the band calculation. The last test saves a
 * project holding a copied system, reads it back and compares the volume-tracking links.
 */
package hec.rpt.model;

import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.CurrentDisplayedSystem;
import hec.rpt.client.VolumeTrackingTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VolumeTrackingRulesTest
{
	/**
	 * DSS pathname of the observed record; the band test swaps its OBS part for NONE to get a link
	 * that has no record written under it.
	 */
	static final String PATH = "/CREEK/GAGE/FLOW//1DAY/OBS/";

	/**
	 * JUnit fills this with a fresh directory for each test, so the project, DSS files and saved
	 * data of one test never reach another.
	 */
	@TempDir
	Path dir;

	/** The Creek project with Dry in water years 2001 and 2004 (a leap year), Wet in 2002. */
	Project open(String text) throws Exception
	{
		File eco = dir.resolve("Creek.eco").toFile();
		// Widens the template text so Dry also covers leap water year 2004 and the project's year
		// range reaches it.
		Files.writeString(eco.toPath(), text.replace("Years=2001", "Years=2001,2004").replace("MaxWaterYear=2002", "MaxWaterYear=2004"));
		Project p = new Project();
		p.setFile(eco);
		p.readData();
		// Made current because the callables under test can look the project up rather than take
		// it as an argument.
		Project.setCurrentProject(p);
		return p;
	}

	/** Daily observed flow: 200, but 1000 in water year 2003. */
	static TimeSeriesContainer observed(String from, int days)
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.times = new int[days];
		tsc.values = new double[days];
		HecTime t = new HecTime(from, "2400");
		for (int i = 0; i < days; i++, t.addDays(1))
		{
			tsc.times[i] = t.value();
			// Water year 2003 runs from 01Oct2002 to 30Sep2003; no state has a day in it, so its
			// 1000s must never show up in a result.
			tsc.values[i] = t.greaterThan(new HecTime("30Sep2002", "2400")) && t.lessThanEqualTo(new HecTime("30Sep2003", "2400")) ? 1000 : 200;
		}
		return tsc;
	}

	static double[] trace(System sys, TimeSeriesContainer obs) throws Exception
	{
		// Runs synchronously on this thread; the result is read back from the system's states
		// afterwards.
		new VolumeTrackingCallable(sys, new HecTime("01Oct2000", "2400"), new HecTime("30Sep2004", "2400"), obs).call();
		return sys.getStates().stream().mapToDouble(StateReference::getTraceVolumePercent).toArray();
	}

	@Test
	void traceVolumeIsRecommendedOverObservedOnTheStateDays() throws Exception
	{
		// Dry low flow 100 from 01Oct, 300 from 01Apr: 182 and 183 days in 2001, 183 and 183 in leap 2004.
		int apr = new HecTime("01Apr1901", "0000").value();
		// The regex keeps the matched 100 entry ($1) and adds a second entry of 300 after it,
		// dated 01Apr.
		System sys = open(VolumeTrackingTest.eco("").replaceFirst("(BaseFlow=\\d+:100.0:)", "$1\nBaseFlow=" + apr + ":300.0:"))
			.getSystemManager().getSystemList().get(1);
		TimeSeriesContainer obs = observed("01Jan2000", 2000);
		// 2001 has 182+183 = 365 days and 2004 has 183+183 = 366, so the observed volume is
		// 731*200. The trace numerator is 18200+54900+18300+54900 = 146300.
		assertArrayEquals(new double[] {100.0 * (182 * 100 + 183 * 300 + 183 * 100 + 183 * 300) / (731 * 200), 150}, trace(sys, obs), 1e-9);
		assertEquals(731 * 200, sys.getStates().get(0)._timeSeriesVolume);

		// A missing observed day counts only for the recommendation; days before the first observed
		// value count for neither, and no observed volume gives 0 %.
		obs.values[java.util.Arrays.binarySearch(obs.times, new HecTime("15Jan2001", "2400").value())] = -Float.MAX_VALUE;
		// The trace numerator stays at 146300, while the missing day drops the denominator to
		// 730*200.
		assertEquals(100.0 * 146300 / (730 * 200), trace(sys, obs)[0], 1e-9);
		// With the series starting 01Oct2003, only water year 2004 counts for Dry; Wet (2002) has
		// no observed days and gets 0.
		assertArrayEquals(new double[] {100.0 * (183 * 100 + 183 * 300) / (366 * 200), 0}, trace(sys, observed("01Oct2003", 500)), 1e-9);
	}

	@Test
	void bandVolumesCountOnlyDaysValidInBandAndObserved() throws Exception
	{
		String bands = "BaseFlowLineType=stepped\nUpperBoundBegin\nBandFlowBegin\nPoint=60:01Mar:400.0\nPoint=120:30Apr:400.0\nBandFlowEnd\n"
			+ "UpperBoundEnd\nLowerBoundBegin\nBandFlowBegin\nPoint=60:01Mar:100.0\nPoint=120:30Apr:100.0\nBandFlowEnd\nLowerBoundEnd\nBaseFlow=";
		Project p = open(VolumeTrackingTest.eco("").replaceFirst("BaseFlowLineType=stepped\nBaseFlow=", bands));
		System sys = p.getSystemManager().getSystemList().get(1);
		File dss = dir.resolve("obs.dss").toFile();
		TimeSeriesContainer obs = observed("01Jan1999", 3000);
		obs.values[1000] = Double.NaN;
		obs.fullName = PATH;
		obs.fileName = dss.getPath();
		new hec.heclib.dss.HecTimeSeries().write(obs);
		sys.getDssPathList().add(new DSSLink(dss.getPath(), PATH));
		// This link is selected at 106 so that the band calculation reads a path with no record.
		sys.getDssPathList().add(new DSSLink(dss.getPath(), PATH.replace("OBS", "NONE")));
		CurrentDisplayedSystem.setCurrentSystem(sys);
		StateReference dry = sys.getStates().get(0), wet = sys.getStates().get(1);

		// Without a link both are 0.
		dry.setUpperBoundVolumePercent(7);
		// No volume-tracking link is chosen yet, so the 7 set just above is overwritten with 0.
		new BandFlowVolumeCallable().call();
		assertEquals(0, dry.getUpperBoundVolumePercent());

		// The observed 1000 of water year 2003 (no state day) and the missing day do not count.
		sys.setVolTrkDss(sys.getDssPathList().get(0));
		new BandFlowVolumeCallable().call();
		assertArrayEquals(new double[] {200, 50, 150, 150}, new double[] {dry.getUpperBoundVolumePercent(),
			dry.getLowerBoundVolumePercent(), wet.getUpperBoundVolumePercent(), wet.getLowerBoundVolumePercent()});

		// A record that cannot be read leaves the percentages as they were.
		sys.setVolTrkDss(sys.getDssPathList().get(1));
		new BandFlowVolumeCallable().call();
		assertEquals(200, dry.getUpperBoundVolumePercent());
	}

	@Test
	void duplicatedSystemKeepsItsVolumeTrackingSeriesOnSave() throws Exception
	{
		Project p = open(VolumeTrackingTest.eco("Start DSSPath\nLabel=gage\nDSS Path=obs.dss;" + PATH + ";01Jan2000 2400;01Jan2001 2400;true\n"
			+ System.VOLTRK_DSS_LINK + "\nEnd DSSPath"));
		VolumeTrackingTest.writeObserved(dir.resolve("obs.dss").toFile(), PATH, 200);
		// The link is checked on both this copy and its source after the save and reread.
		System copy = p.getSystemManager().getSystemList().get(1).copy();
		copy.setName("Copy of Upper");
		p.getSystemManager().addSystem(copy);
		p.writeData();
		Project q = new Project();
		q.setFile(p.getFile());
		q.readData();
		for (System s : q.getSystemManager().getSystemList().subList(1, 3))
		{
			// subList(1, 3) picks the original system and its copy; the expected link points at
			// the project's DSS file, not the obs.dss name in the template.
			assertEquals(new DSSLink(p.getProjectDssFilePath(), PATH), s.getVolTrkDss(), s.getName());
		}
	}
}
