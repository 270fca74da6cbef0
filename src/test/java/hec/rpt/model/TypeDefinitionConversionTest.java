package hec.rpt.model;

import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unit conversion through a type definition's JEXL equations: on save, a linked series whose units
 * are the other system's units of its type is copied into the project DSS file converted to the
 * project's unit system (System.writeData).
 */
class TypeDefinitionConversionTest
{
	@TempDir
	Path dir;

	private static final double MISSING = -Float.MAX_VALUE;

	/** Saves a project of the given unit system linking one series, and returns the series copied into the project DSS file. */
	private TimeSeriesContainer saveLinked(int unitSystem, String path, String units, double... values) throws Exception
	{
		Project p = new Project();
		Project.setCurrentProject(p);
		p.setName("Conv" + unitSystem);
		p.setFile(dir.resolve("Conv" + unitSystem + ".eco").toFile());
		p.setUnitSystem(unitSystem);
		TypeDefinition stage = new TypeDefinition();
		stage.setName("Stage");
		stage.setEnglishUnits("in");
		stage.setMetricUnits("dm");
		stage.setEnglishToMetricConversion("English*0.3+1");
		stage.setMetricToEnglishConversion("(Metric-1)/0.3");
		p.getTypeDefinitionManager().addTypeDefinition(stage);

		File source = dir.resolve("source.dss").toFile();
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		HecTime t = new HecTime("01Oct2000", "2400");
		tsc.times = new int[values.length];
		for (int i = 0; i < values.length; i++, t.addDays(1))
		{
			tsc.times[i] = t.value();
		}
		tsc.values = values;
		tsc.fullName = path;
		tsc.fileName = source.getPath();
		tsc.units = units;
		tsc.type = "INST-VAL";
		new HecTimeSeries().write(tsc);

		System gage = p.getSystemManager().newSystem("Gage", "", "Stage");
		DSSLink link = new DSSLink(source.getPath(), path);
		link.setStartTime(tsc.times[0]);
		link.setEndTime(tsc.times[values.length - 1]);
		gage.getDssPathList().add(link);
		p.writeData();

		assertEquals(p.getProjectDssFilePath(), link.getDssFile());
		HecTimeSeries hts = new HecTimeSeries();
		hts.setDSSFileName(p.getProjectDssFilePath());
		hts.setPathname(path);
		TimeSeriesContainer copy = new TimeSeriesContainer();
		assertEquals(0, hts.read(copy, false));
		return copy;
	}

	/** English to metric with the English equation, metric to English with the Metric one; missing values stay missing. */
	@Test
	void linkedSeriesConvertedOnSave() throws Exception
	{
		TimeSeriesContainer metric = saveLinked(2, "/R/G/STAGE//1DAY/OBS/", "in", 10, MISSING, 20);
		assertEquals("dm", metric.units);
		assertArrayEquals(new double[] { 4, MISSING, 7 }, metric.values, 1e-9);

		TimeSeriesContainer english = saveLinked(1, "/R/G/STAGE//1DAY/SIM/", "DM", 4, 7);
		assertEquals("in", english.units);
		assertArrayEquals(new double[] { 10, 20 }, english.values, 1e-9);

		TimeSeriesContainer flow = saveLinked(1, "/R/G/FLOW//1DAY/OBS/", "CMS", 1);
		assertEquals("cfs", flow.units);
		assertArrayEquals(new double[] { 35.314666212661 }, flow.values, 1e-9);

		TimeSeriesContainer same = saveLinked(2, "/R/G/FLOW//1DAY/SIM/", "cms", 2.5);
		assertEquals("cms", same.units);
		assertArrayEquals(new double[] { 2.5 }, same.values);
	}
}
