package hec.rpt.client.action;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.State;

import java.io.File;
import java.nio.file.Path;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command codes that restore the last thumbnail plot: which codes give an action, and
 * how the link of a multi-year or percentile code is found again.
 */
class ThumbnailPlotCodeTest
{
	@TempDir
	Path dir;

	@Test
	void codesGiveTheirActions()
	{
		PulsinatorFrame f = startWithSample(dir);
		ThumbnailPlot thumb = f.getPlotControlPanel().getThumbnailPlot();
		assertNull(ThumbnailPlotCode.getAction(null, thumb));
		assertThrows(NoSuchElementException.class, () -> ThumbnailPlotCode.getAction("", thumb));
		assertNull(ThumbnailPlotCode.getAction("Unknown,Lower Reach", thumb));
		assertNull(ThumbnailPlotCode.getAction("AllStatesOneSystem,No Such System", thumb));
		assertNull(ThumbnailPlotCode.getAction("OneStateAllSystems,No Such State", thumb));
		assertNull(ThumbnailPlotCode.getAction("MultiYear,Lower Reach,Dry", thumb));
		assertNull(ThumbnailPlotCode.getAction("MultiYear,Lower Reach,Dry,flows.dss;/A/B/FLOW//1DAY/F/;;;true,0", thumb));
		assertNull(ThumbnailPlotCode.getAction("Quantile,Lower Reach,Wet", thumb));
		assertInstanceOf(AllStatePerSystemAction.class, ThumbnailPlotCode.getAction("allstatesonesystem,Lower Reach", thumb));
		// without a type the state's plot takes the Flow type
		EachStateAllSystems each = (EachStateAllSystems) ThumbnailPlotCode.getAction("OneStateAllSystems,Dry", thumb);
		assertEquals("Flow", each._typeDefinition.getName());

		// a multi-year code written for a link of the system is read back onto that very link; its
		// file is kept relative to the project's folder
		hec.rpt.model.System system = Project.getCurrentProject().getSystemManager().getSystem("Lower Reach");
		State dry = Project.getCurrentProject().getStateManager().getState("Dry");
		String dss = new File(dir.toFile(), "flows.dss").getPath();
		DSSLink link = new DSSLink(dss, "/SAMPLE/LOWER REACH/FLOW//1DAY/OBS/");
		system.getDssPathList().add(link);
		String code = ThumbnailPlotCode.createMultiYearTraceCmd(system, dry, link, 1, new int[] {2001, 2003}, 0);
		assertTrue(code.startsWith("MultiYear,Lower Reach,Dry,flows.dss;"), code);
		MultiYearTraceHelperAction years = (MultiYearTraceHelperAction) ThumbnailPlotCode.getAction(code, thumb);
		assertSame(link, years._dssLink);
		assertArrayEquals(new int[] {2001, 2003}, years._waterYears);
		code = ThumbnailPlotCode.createMultiYearTraceCmd(system, dry, link, 0, null, 3);
		assertEquals(3, ((MultiYearTraceHelperAction) ThumbnailPlotCode.getAction(code, thumb))._scrollingYears);

		code = ThumbnailPlotCode.createQuantilePlotCmd(system, dry, link, new Object[] {"AVER", "MAX"});
		QuantilePlotQuickPlotAction q = (QuantilePlotQuickPlotAction) ThumbnailPlotCode.getAction(code, thumb);
		assertEquals(dss, q._dssLink.getDssFile());
		assertEquals(java.util.List.of("AVER", "MAX"), q._quantiles);
	}
}
