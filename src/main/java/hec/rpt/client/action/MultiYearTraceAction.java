/*
 * Gathers options for a multi-year trace plot of one state of a system and hands them to
 * MultiYearTraceHelperAction. It first keeps only the system's DSS links whose recorded units
 * match the units of the system's type definition, either directly or through unit aliases. It
 * then shows a modal options dialog preset with the state's years. After OK it clears the
 * thumbnail plot and checks the choices. A bad choice is reported and the whole action restarts;
 * otherwise it plots either a scrolling window of years or the selected water years for the chosen
 * path.
 */
package hec.rpt.client.action;

import hec.data.Units;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.rpt.client.MultiYearTraceDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.model.DSSLink;
import hec.rpt.model.State;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Plots multi-year traces of a system's DSS data for a state, using options
 * requested from the user.
 * 
 * @see hec.rpt.client.action.MultiYearTraceHelperAction
 */
public class MultiYearTraceAction extends ThumbPlotAction {
	State _state = null;

	hec.rpt.model.System _system = null;

	int _offset = 0;

	/**
	 * Constructor
	 * 
	 * @param thumbPlot
	 *            {@link hec.rpt.client.ThumbnailPlot}
	 * @param state
	 *            {@link hec.rpt.model.State}
	 * @param system
	 *            {@link hec.rpt.model.System}
	 */
	public MultiYearTraceAction(ThumbnailPlot thumbPlot, State state, hec.rpt.model.System system) {
		super(thumbPlot);
		_state = state;
		_system = system;
		putValue(NAME, state.getName());
	}

	/**
	 * Constructor
	 * 
	 * @param thumbPlot
	 *            {@link hec.rpt.client.ThumbnailPlot}
	 * @param state
	 *            {@link hec.rpt.model.State}
	 * @param system
	 *            {@link hec.rpt.model.System}
	 */
	public MultiYearTraceAction(ThumbnailPlot thumbPlot, int offset, State state, hec.rpt.model.System system) {
		super(thumbPlot);
		_state = state;
		_system = system;
		_offset = offset;
		putValue(NAME, state.getName());
	}

	/**
	 * @see ThumbPlotAction#actionPerformed(java.awt.event.ActionEvent)
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		if (_system == null) {
			return;
		}
		if (_state == null) {
			return;
		}

		JFrame frame = PulsinatorFrame.getFrame();

		MultiYearTraceDialog dlg = new MultiYearTraceDialog(frame, "Multi-Year Options", true);
		
		TypeDefinitionManager typeDefinitionManager = _system.getPulseManager().getProject().getTypeDefinitionManager();
		// systemType.get(0) below assumes at least one type definition has the system's type name.
		List<TypeDefinition> systemType = typeDefinitionManager.find(new TypeDefinitionNameQuery(_system.getTypeName()));
		
		List<DSSLink> dssLinkList = _system.getDssPathList();
		List<DSSLink> filteredList = new ArrayList<DSSLink>();
		
		// keep only the paths whose units match the system's type definition
		for (DSSLink dSSLink : dssLinkList) {
			HecTimeSeries htimeSeries = new HecTimeSeries(dSSLink.getDssFile());
			DSSPathname dp = new DSSPathname(dSSLink.getDssPath());
	
			stringContainer units = new stringContainer();
			stringContainer type = new stringContainer();
			// The catalog filter names every pathname part except D, so all records of the series
			// match whatever their D part.
			StringBuilder builder = new StringBuilder().append("A=\"").append(dp.aPart()).append("\" ");
			builder.append("B=\"").append(dp.bPart()).append("\" ");
			builder.append("C=\"").append(dp.cPart()).append("\" ");
			builder.append("E=\"").append(dp.ePart()).append("\" ");
			builder.append("F=\"").append(dp.fPart()).append("\""); 
			String[] catalog = htimeSeries.getCatalog(false,builder.toString());
			
			// A link with no catalog entries is dropped without any message.
			if(catalog != null && catalog.length > 0){
				// Units and type are read from the last catalog entry only.
				int error = htimeSeries.getTSRecordInfo(catalog[catalog.length - 1], new HecTime(), new HecTime(), units, type);
				
				// A nonzero return is reported and the link is skipped. The series is closed here
				// because the close at the end of the loop is not reached.
				if(error != 0) {
					RMAIO.postError(frame, "Error occurred getting catalog information for:\n" + dSSLink.getDssPath() + "\n" + dSSLink.getDssFile());
					htimeSeries.close();
					continue;
				}
				
				// A link with no recorded units is dropped without any message.
				if(units.string == null || units.string.isEmpty()) {
					htimeSeries.close();
					continue;
				}
				
				// Case is ignored, so recorded "cfs" matches definition units "CFS". Otherwise
				// both sides are mapped through Units.getUnitsForAlias and compared, and a link
				// whose recorded units have no alias is dropped.
				if (units.string.equalsIgnoreCase(systemType.get(0).getEnglishUnits()) || units.string.equalsIgnoreCase(systemType.get(0).getMetricUnits())) {
					filteredList.add(dSSLink);
				} else {
					String aliasDSSUnits = Units.getUnitsForAlias(units.string);
					String aliasTDEnglish = Units.getUnitsForAlias(systemType.get(0).getEnglishUnits());
					String aliasTDMetric = Units.getUnitsForAlias(systemType.get(0).getMetricUnits());
					if(aliasDSSUnits != null) {
						if (aliasDSSUnits.equalsIgnoreCase(aliasTDEnglish) || aliasDSSUnits.equalsIgnoreCase(aliasTDMetric)) {
							filteredList.add(dSSLink);
						}
					}
				}
			}
			
			htimeSeries.close();
		}
		
		DSSLink[] links = new DSSLink[filteredList.size()];
		filteredList.toArray(links);
		
		dlg.setDssPathList(links);
		dlg.setSelectedYears(_state.getYears());
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		// The fixed 400 by 375 size replaces the packed size after centring, so the dialog was
		// positioned using its packed size.
		dlg.setSize(400, 375);
		dlg.setVisible(true);

		if (dlg.isCanceled()) {
			return;
		}

		int plotType = dlg.getPlotType();

		int scrollingYears = dlg.getScrollingYears();

		int[] wyears = dlg.getSelectedYears();

		DSSLink link = dlg.getSelectedDssPath();

		// The plot is cleared before the choices are checked, so a rejected choice also leaves it
		// empty.
		clearThumbnailPlot();
		
		// now verify the selected options (plot type 0: scrolling window, 1: selected water years)
		if (plotType == 0) {
			if (!RMAConst.isValidValue(scrollingYears)) {
				RMAIO.postError(frame, "Invalid year window entered!\n" + "Please enter a valid.", "Message");
				// Running the action again rebuilds the filtered list and a fresh dialog; this
				// call returns once that nested run ends.
				actionPerformed(e);
				return;
			}
		} else if (plotType == 1) {
			if (wyears == null || wyears.length == 0) {
				RMAIO.postError(frame, "Invalid water years selected!\n" + "Please select at least one water year.", "Message");
				actionPerformed(e);
				return;
			}
		}
		// A selected path is required for both plot types.
		if (link == null) {
			RMAIO.postError(frame, "Invalid DSS Path Selected!\n" + "Please select a valid path.", "Message");
			actionPerformed(e);
			return;
		}

		// at this point, everything is ready to go
		if (plotType == 1) {
			// The helper has two constructors: one takes the array of selected years, the other
			// the length of the window in years.
			new MultiYearTraceHelperAction(getPlotPanel(), _system, _state, wyears, link).actionPerformed(null);
		} else {
			new MultiYearTraceHelperAction(getPlotPanel(), _system, _state, scrollingYears, link).actionPerformed(null);
		}
	}
}
