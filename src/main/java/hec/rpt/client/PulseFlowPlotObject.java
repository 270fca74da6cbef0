/*
 * Builds the plotted pulse-flow series for one state reference and keeps it current. setData
 * registers this object as a property listener on the project, the state and each flow, then fills
 * _xarray and _yarray through updateDataValues. propertyChange and update recompute those arrays
 * when the model changes, clear the cached bounds and notify observers with the reset message.
 * Year-based states give one row per year with overlaps merged; other states give a single row
 * holding the highest value any flow sets over the base flow. getValue, getFirstTimeStamp and
 * getBounds read the arrays, and getBounds caches its result until a reset clears it.
 */
package hec.rpt.client;

import hec.data.Parameter;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateContainer;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import rma.util.RMAConst;

public class PulseFlowPlotObject extends G2dData implements PropertyChangeListener, Observer, StateLineDrawPropertiesProvider, StateContainer {


	Project _project = null;
	StateReference _sr  = null;
	
	WorldRect _bounds = null;
	/**
	 * Copy of the reference's flow list made in setData; this object listens to each entry, and
	 * propertyChange adds and removes entries on FlowAdded and FlowDeleted.
	 */
	List _flowList = null;
	int _baseYear = 1901;
	BaseFlowPlotObject _baseFlow = null;
	TypeDefinition _typeDefintion = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
	
	/**
	 * All setup goes through setData, so listeners and arrays are in place once the constructor
	 * returns.
	 */
	public PulseFlowPlotObject(Project prj, StateReference sr, BaseFlowPlotObject baseFlow, TypeDefinition td){
		setData(prj, sr, baseFlow, _baseYear, td);
	}
	
	
	/**
	 * gets the type definition for the flow
	 * @return the flow type definition
	 */
	public TypeDefinition getTypeDefinition() {
		return _typeDefintion;
	}
	
	/**
	 * Plot points with x in minutes and y in flow: one row per state year in year-based states
	 * (rows of skipped years stay empty), a single row otherwise, and both empty when there is no
	 * state.
	 */
	double [][] _xarray = null;
	double [][] _yarray = null;
	
	public G2dLineProperties getStateLineProperties(){
		State st = getState();
		return st != null ? st.getLineProperties() : null;
	}
	
	public void setStateLineProperties(G2dLineProperties properties){
		State st = getState();
		if(st != null){
			st.setLineProperties(properties);
		}
	}
	
	public double getFirstTimeStamp(){
		updateDataValues();
		double val = Double.NaN;
	
		// NaN when there is no data or the first row is empty, which includes a year-based state
		// whose first year was skipped.
		if (_xarray != null &&  _xarray.length > 0 && _xarray[0] != null && _xarray[0].length > 0){
			val = _xarray[0][0];
		}
		return val;

	}
	
	/**
	 * Reads the first row only, by position; idx is not read, and an index past the row's end
	 * gives NaN.
	 */
	public double xgetValue(int index, int idx){
		double val = Double.NaN;
		if (_yarray != null && _yarray.length > 0){
			if ((_yarray[0] != null ) && (index < _yarray[0].length)){
				val = _yarray[0][index];
			}else{
				return val;
			}
		
		}
		
		return val;
	}
	/**
	 * Looks up the y value whose time equals idx exactly; index is not read. The scan walks rows
	 * and times in order and returns NaN at the first time beyond idx, so it relies on times
	 * rising within and across rows. Example: times 0, 1440, 2880 and idx 1500 give NaN on
	 * reaching 2880.
	 */
	public double getValue(int index, int idx){
		double retVal = Double.NaN;
		if (_xarray != null  && _xarray.length > 0){
			for (int i = 0; i < _xarray.length; i++){
				if ((_xarray[i] != null ) && (_xarray[i].length > 0 )){
					for (int j = 0; j < _xarray[i].length; j++){
						if (_xarray[i][j] == idx){
							return _yarray[i][j];
						}else if (_xarray[i][j] > idx){
							return Double.NaN;
						}
					}
				}
			}
		}else{
			return Double.NaN;
		}
		return Double.NaN;
	}
	
	
	public void setProject(Project prj){
		setData(prj, _sr, _baseFlow, _baseYear, _typeDefintion);
	}
	
	public Project getProject(){
		return _project;
	}
	
	public State getState(){
		if(_sr == null){
			return null;
		}
		return _sr.getState();
	}
	
	
	
	public StateReference getStateReference(){
		return _sr;
	}
	
	public void setFlow(StateReference sr){
		setData(_project, sr, _baseFlow, _baseYear, _typeDefintion);
	}

	public void setBaseFlow(BaseFlowPlotObject baseFlow){
		setData(_project, _sr, baseFlow, _baseYear, _typeDefintion);
	}
	
	public List getFlowList(){
		return _flowList;
	}
	
	public String getName(){
		if(_sr != null){
			return _sr.getStateName();
		}
		return super.getName();
	}
	
	public void setData(Project project, StateReference sr, BaseFlowPlotObject baseFlow, int baseYear, TypeDefinition td){
		State st = null;
		// Listeners come off the old project, old state and old flows before the fields change,
		// because afterwards those objects can no longer be reached from here.
		if(_project != null){
			_project.removePropertyChanageListener(this);
		}
		// The project is taken from sr; with a null sr the previous project stays and is
		// registered again.
		if(sr != null){
			_project = sr.getProject();
		}
		if(_project != null){
			_project.addPropertyChanageListener(this);
		}

		if(_sr != null && (st = _sr.getState() )!= null){
			st.removePropertyChanageListener(this);
		}
		_typeDefintion = td;
		_sr = sr;
		for(int i = 0; _flowList!= null &&i < _flowList.size(); i++){
			((Flow)_flowList.get(i)).removePropertyChanageListener(this);
		}
		if(sr != null){
			// A separate list, so propertyChange can add and remove flows without touching the
			// reference's own list.
			_flowList = new ArrayList(sr.getFlowList());
		}else{
			_flowList = null;
		}
		for(int i = 0; _flowList!= null &&i < _flowList.size(); i++){
			((Flow)_flowList.get(i)).addPropertyChanageListener(this);
		}
		if(_sr != null && (st = _sr.getState() )!= null){
			st.addPropertyChanageListener(this);
		}
		
		
		// Bounds are cleared so the next getBounds rebuilds them from the new arrays.
		_bounds = null;
		updateDataValues();
		setChanged();
		notifyObservers(getResetMessage());
	}
	
	/**
	 * Recomputes the arrays, drops the cached bounds and tells observers to reset.
	 */
	public void replotData(){
		updateDataValues();
		_bounds = null;
		setChanged();
		notifyObservers(getResetMessage());
	}
	
	
	/**
	 * Year-based states (type 0) get one curve per year from generateAllFlowComponentCurve. Other
	 * types join each active water year's base flow into one series and lay every flow's inserted
	 * values over it.
	 */
	private void updateDataValues(){

		State st = getState();
		if(_sr == null|| st == null){
			_xarray = new double[0][0];
			_yarray = new double[0][0];
			return;
		}
		double [] MASTER_BASE_FLOW = null;
		boolean startOnJan = false;
		String date = Project.getCurrentProject().getWaterYearStartString();
		// When the water year does not begin on 1 January it starts in the prior calendar year, so
		// water year 1950 maps to 1949 below.
		startOnJan = date != null && date.toUpperCase().startsWith("01JAN");
		StateManager sm = (StateManager)st.getPulseManager();
		// An invalid period-of-record limit becomes unbounded, so no year is skipped on that side.
		int maxPorWaterYear = RMAConst.isValidValue(sm.getMaxWaterYear()) ? sm.getMaxWaterYear() : Integer.MAX_VALUE;
		int minPorWaterYear= RMAConst.isValidValue(sm.getMinWaterYear()) ? sm.getMinWaterYear() : Integer.MIN_VALUE;
		if(st.getStateType() == 0){
			int [] years = st.getYears();
			_xarray = new double[years.length][0];
			_yarray = new double[years.length][0];	
			for(int z = 0; z < years.length; z++){
				if(years[z] < minPorWaterYear || years[z] > maxPorWaterYear){
					continue;
				}
				int year = years[z] - (startOnJan ? 0 : 1);
				TimeSeriesContainer tsc = _sr.generateAllFlowComponentCurve(true, -1, year);
				// One empty curve empties the whole plot, not just that year.
				if(tsc.times == null || tsc.times.length == 0){
					_xarray = new double[0][0];
					_yarray = new double[0][0];
					return;
				}
				_yarray[z] = new double[tsc.values.length+1];
				_xarray[z] = new double[tsc.values.length+1];
				// Extra leading point one day (1440 minutes) before the first time, carrying the
				// first value, so the line starts level a day early.
				_xarray[z][0] = tsc.times[0]-1440;
				_yarray[z][0] = tsc.values[0];
				for(int i = 0; i < tsc.times.length; i++){
					_xarray[z][i+1] = tsc.times[i];
					_yarray[z][i+1] = tsc.values[i];
				}
				
				// merge the overlap with the previous year, keeping the larger value, then trim the previous year
				if(z>0 && _xarray[z-1].length > 1 && _xarray[z-1][_xarray[z-1].length-1] > _xarray[z][0]){
					// k is the index in the previous row of this row's first time; if it is absent
					// k ends at the row length, the merge loop does nothing and no trim happens.
					// Example: previous times ending 1440, 2880, 4320 with current first time 2880
					// put k at 2880; previous values at 2880 and 4320 are compared with current
					// positions 0 and 1, then 4320 is cut so the previous row ends at 2880.
					int k = 0;
					while(_xarray[z-1][k] != _xarray[z][0]){
						k++;
						 if(k == _xarray[z-1].length){
							break;
						}
					}
					int currentIdex = k;
					int previousIndex = 0;
					while(currentIdex < _yarray[z-1].length){
							// A larger previous value is copied into the current row, because the
							// previous row's tail is cut off afterwards.
							if(_xarray[z-1][currentIdex] == _xarray[z][previousIndex] &&  _yarray[z-1][currentIdex] >  _yarray[z][previousIndex]){
								_yarray[z][previousIndex] = _yarray[z-1][currentIdex];
							}
							currentIdex++;
							previousIndex++;
					}
					if(_xarray[z-1].length-(k+1) > 0){
						_xarray[z-1] = PulsinatorConstants.removeElements(_xarray[z-1], k+1, _xarray[z-1].length-(k+1));
						_yarray[z-1] = PulsinatorConstants.removeElements(_yarray[z-1], k+1, _yarray[z-1].length-(k+1));
					}
					
					
				}
			}

		}else{
			// The script water years decide which base-flow years are joined; an empty list leaves
			// nothing to plot.
			int [] times = st.getTimes();
			int [] activeWaterYearsArray = st.getScriptWaterYears();
			if(activeWaterYearsArray == null || activeWaterYearsArray.length == 0){
				_yarray = new double[0][0];
				_xarray = new double[0][0];
				return;					
			}
			
			_yarray = new double[activeWaterYearsArray.length][0];
			_xarray = new double[activeWaterYearsArray.length][0];
				int numValues = 0;
				for(int zz = 0; zz < activeWaterYearsArray.length; zz++){
					int year = activeWaterYearsArray[zz] -  (startOnJan ? 0 : 1);
					double [][] baseflow = _sr.parseBaseFlow(year);
					if(zz==0){
						// Keeps a copy of the first year's raw base values.
						MASTER_BASE_FLOW = new double[baseflow[1].length];
						System.arraycopy(baseflow[1],0,MASTER_BASE_FLOW,0, baseflow[1].length);
					}
					baseflow = _sr.interpolateMissingTimes(baseflow,false);
					_yarray[zz] = baseflow[1];
					_xarray[zz] = baseflow[0];
					numValues += baseflow[0].length;
				}
				// Joins every year's filled base flow end to end, then fills gaps again across the
				// year boundaries.
				double [] vtimes = new double[numValues];
				double [] values = new double[numValues];
				int index = 0;
				for(int i = 0; i < _xarray.length; i++){
					System.arraycopy(_xarray[i], 0, vtimes, index, _xarray[i].length);
					System.arraycopy(_yarray[i], 0, values, index, _yarray[i].length);
					index += _xarray[i].length;
				}

				double [][] iterpMissing = new double[2][0];
				iterpMissing[0] = vtimes;
				iterpMissing[1] = values;
				iterpMissing = _sr.interpolateMissingTimes(iterpMissing, false);
				vtimes = iterpMissing[0];
				values = iterpMissing[1];

				// Collapses to one row; vtimes and values stay as the baseline each flow starts
				// from.
				_xarray = new double[1][0];
				_yarray = new double[1][0];
				_xarray[0] = new double[vtimes.length];
				_yarray[0] = new double[vtimes.length];
				System.arraycopy(vtimes, 0, _xarray[0], 0, _xarray[0].length);
				System.arraycopy(values, 0, _yarray[0], 0, _yarray[0].length);
				
			
				int [] activeYears = st.getScriptYears();
				Arrays.sort(activeYears);
				List <Flow> flowList = _sr.getFlowList();
				
				double [] interimValues;
				double [] interimTimes;
				HecTime FILTER_WY_START_TIME = Project.getCurrentProject().getWaterYearStart();

				// Zero marks points no flow has changed; the last pass puts base flow back into
				// them.
				Arrays.fill(_yarray[0], 0.0);
				for(int ii = 0; ii < flowList.size(); ii++){
					// Each flow works on a fresh copy of the baseline, so flows do not stack; they
					// combine only through the max below.
					interimTimes = new double[vtimes.length];
					interimValues= new double[values.length];
					Flow f = flowList.get(ii);
					System.arraycopy(vtimes,0, interimTimes,0, interimTimes.length);
					System.arraycopy(values,0, interimValues,0, interimValues.length);

					for(int zz = 0; zz < activeYears.length; zz++){
						int waterYear = -1;
						String sStartTime = f.getStartTime();
						String sEndTime = f.getEndTime();
						// Flow start and end carry no year, so 1901 is appended for parsing and
						// the year is replaced per active year below. A missing string leaves the
						// time undefined and that flow is skipped for the year.
						HecTime fStartTime = sStartTime != null && !sStartTime.isEmpty()? new HecTime(sStartTime+"1901", "0000") : new HecTime();
						HecTime fEndTime = sEndTime != null && !sEndTime.isEmpty()? new HecTime(sEndTime+"1901", "2400") : new HecTime();

						HecTime fStartTime2400 = new HecTime();
						
						if(fStartTime.isDefined() && fEndTime.isDefined()){
							int tempYear = activeYears[zz];
							fStartTime = PulsinatorConstants.setYear(fStartTime, activeYears[zz]);
							fStartTime2400.set(fStartTime);
							fStartTime2400.addDays(1);
							index = -1;
							
							// The flow is inserted only when the day after its start is one of the
							// state's times.
							if(Arrays.binarySearch(times, fStartTime2400.value())>= 0){
								if((index = Arrays.binarySearch(times, fStartTime.value())) < 0 || (index = Arrays.binarySearch(times, fStartTime.value()+1440)) >= 0){
									fStartTime.showTimeAsBeginningOfDay(true);
									// A start on or after the water year's start day belongs to
									// the next water year. Example: with the water year starting
									// in October, a November start in 1950 counts toward water
									// year 1951.
									if(fStartTime.dayOfYear() >= FILTER_WY_START_TIME.dayOfYear()){
										tempYear++;
										fStartTime = PulsinatorConstants.setYear(fStartTime, tempYear);
									}
									waterYear = tempYear;
									Arrays.binarySearch(activeWaterYearsArray, waterYear);
									double [][] data = new double [2][0];
									data[0] = interimTimes;
									data[1] = interimValues;
									
									// Values go in under waterYear-1, then gaps are filled again
									// so the copy's times and values stay paired.
									_sr.insertFlowValues(data, f, waterYear-1, true);
									data = _sr.interpolateMissingTimes(data,true);
									interimTimes = data[0];
									interimValues = data[1];							
								}

							}
														
						}
					
					}
					
					// Points this flow left at base value become zero, so only what it changed
					// remains. The modulo keeps the index in range if filling lengthened the copy.
					for(int y = 0; y < interimValues.length; y++){
						if(interimValues[y] == values[y%values.length]){
							interimValues[y] = 0.0;
						}
					}
					
					// Keeps, per point, the largest value any flow set; points beyond the copy's
					// length keep their current value.
					for(int y = 0; y < _yarray[0].length; y++){
						if(y<interimValues.length){
							_yarray[0][y] = Math.max(interimValues[y], _yarray[0][y]); 
						}else{
							break;
						}

					}
				
				}

				// Example: base 100 at a point, flow A set 250 and flow B left it, so A gives 250,
				// B gives 0 and the max is 250. A point no flow changed stays 0 and returns to 100
				// here, as does a point a flow set to exactly 0.
				for(int y = 0; y < _yarray[0].length; y++){
								
					if(_yarray[0][y] == 0.0){
						_yarray[0][y] = values[y%values.length];
					}
	
				}
		}
    
	}
	
	/**
	 * Cached. y comes from the flows' limits and the plotted values; x comes from the period of
	 * record, the state's years, or the state's first and last times.
	 */
	public WorldRect getBounds(){
		if(_bounds != null){
			return _bounds;
		}
		

		double val = Double.NEGATIVE_INFINITY;
		double w, n, e, s;

		// Double.MIN_VALUE is the smallest positive double, not the most negative; it and
		// MAX_VALUE mark each edge as unset, and the markers become 0 or negative infinity at the
		// end.
		_bounds = new WorldRect(Double.MIN_VALUE, Double.MIN_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);

		n = Double.MIN_VALUE;
		w = Double.MAX_VALUE;
		e = Double.MIN_VALUE;
		s = Double.MAX_VALUE;
		
		for(int i = 0; _flowList != null && i < _flowList.size(); i++){
			Flow f = (Flow)_flowList.get(i);
			if(f != null){
				if(n == Double.NEGATIVE_INFINITY || n == Double.MIN_VALUE || n < (f.getMaximumFlow())){
					n = (f.getMaximumFlow());
				}

				if(s == Double.NEGATIVE_INFINITY || s== Double.MAX_VALUE || s > (f.getMinimumFlow())){
					s = (f.getMinimumFlow());
				}

			}
		}
		
		for(int i = 0; _yarray != null && i < _yarray.length; i++){
			for (int z = 0; z < _yarray[i].length; z++){
				// Each point updates s, or when it does not lower s, may raise n.
				if(s == Double.NEGATIVE_INFINITY || s== Double.MAX_VALUE || (_yarray[i][z] < s)){
					s = (_yarray[i][z]);
				}else if(n == Double.NEGATIVE_INFINITY || n == Double.MIN_VALUE || (_yarray[i][z] > n)){
					n = (_yarray[i][z]);
				}
					
			
			}
			
		}
		
		if(_sr != null){
			
			State state = _sr.getState();
			StateManager sm = (StateManager)state.getPulseManager();
			Project project = _sr.getProject();
			String waterYearEndString = project.getWaterYearEndString();
			String waterYearStartString = project.getWaterYearStartString();
			boolean startOnJan = false;
			startOnJan = waterYearStartString != null && waterYearStartString.toUpperCase().startsWith("01JAN");
			// Example: water year start 01OCT and minimum water year 1950 give an x start of
			// 01OCT1949 at 0000.
			int offset = startOnJan ? 0 : 1;
			int porEndYear = sm.getMaxWaterYear();
			int porStartYear = sm.getMinWaterYear() - offset;

			HecTime porStart = RMAConst.isValidValue(porStartYear) ?  new HecTime(waterYearStartString+porStartYear, "0000") : null;
			HecTime porEnd = RMAConst.isValidValue(porEndYear) ?  new HecTime(waterYearEndString+porEndYear, "2400") : null;
			
			if(porStart != null && porEnd != null){
				w = porStart.value();
				e = porEnd.value();
			}else{
				// Without both period-of-record limits, x spans each listed year's water year, or
				// the state's first to last time.
				if(sm.getStateDefinedBy().equals("DEFINED_BY_YEAR")){
					int [] years = state.getYears();
					for(int i = 0 ; years != null && i < years.length; i++){
						Project p = _sr.getProject();
						HecTime wYearEnd = p.getWaterYearEnd();
						wYearEnd = PulsinatorConstants.setYear(wYearEnd, years[i]);
						HecTime wYearStart = PulsinatorConstants.setYear(wYearEnd, years[i]-1);
						wYearEnd = new HecTime(wYearEnd.date(), "2400");
						wYearStart = new HecTime(wYearStart.date(), "2400");
						if(wYearEnd.value() - wYearStart.value() > (366*1440)){//leap year
							wYearStart = PulsinatorConstants.setYear(wYearEnd, years[i]);
						}

						// w and e still hold their unset markers here, so the first year sets
						// both.
						if(w == 0 || wYearStart.value() < w){
							w =  wYearStart.value();
						}
						if(e == 0 || e < (wYearEnd.value())){
							e =  wYearEnd.value();
						}
					}
				}else{	
					int [] times = state.getTimes();
					if(times.length > 0){
						HecTime time = new HecTime();
						time.set((int)(times[0]));
						w = time.value();
						time.set((int)(times[times.length-1]));
						e = time.value();
					}
				}

			}
		
		}
		
		
		// Unset markers turn into negative infinity for x and 0 for y.
		w = w ==Double.MAX_VALUE ?Double.NEGATIVE_INFINITY  : w;
		n = n == Double.MIN_VALUE ? 0 : n;
		e = e == Double.MIN_VALUE ?Double.NEGATIVE_INFINITY : e;
		s = s == Double.MAX_VALUE ? 0 : s;

		_bounds = new WorldRect(w, n, e, s);
		// Null tells the caller there is nothing to scale to: all four edges are invalid per
		// RMAConst, or all are zero.
		if (!RMAConst.isValidValue(_bounds.w) && !RMAConst.isValidValue(_bounds.e) && !RMAConst.isValidValue(_bounds.s) &&!RMAConst.isValidValue(_bounds.n)){
			_bounds = null;
			return _bounds;
		}
		
		if (_bounds.w == 0.0 && _bounds.e == 0.0 && _bounds.s == 0.0 &&_bounds.n == 0.0){
			_bounds = null;
			return _bounds;
		}
			
		return _bounds;
	}
	public void unload(){
		
	}
	public void load(){
		
	}
	
	public int getXAxisType(){
		return 1;
	}
	public int getYAxisType(){
		return 100;
	}
	public String getYAxisName(){
		return "YAXIS";
	}
	public String getXAxisName(){
		return "minutes";
	}


	//must implement property change method so that this class can be notified with model changes from the state manager, and state
	public void propertyChange(PropertyChangeEvent event) {
		// Flow add and delete events keep _flowList and the flow listeners in step. A colour
		// change only sends "ColorChange" and returns, keeping data and bounds. Every other event,
		// listed or not, clears the bounds and sends the reset message, but only the listed ones
		// recompute the arrays.
		String propertyName = event.getPropertyName();
		if("FlowAdded".equalsIgnoreCase(propertyName)){
				Flow f = (Flow)event.getNewValue();
				f.addPropertyChanageListener(this);
				_flowList.add(f);
				updateDataValues();
		}else if("FlowDeleted".equalsIgnoreCase(propertyName)){
				Flow f = (Flow)event.getOldValue();
				f.removePropertyChanageListener(this);
				_flowList.remove(f);
				updateDataValues();		
		}else if("New Pulse Flow".equalsIgnoreCase(propertyName)){
			updateDataValues();
		}else if("BaseflowChanged".equalsIgnoreCase(propertyName)){
			updateDataValues();		
		}else if("Color Change".equalsIgnoreCase(propertyName)){
			setChanged();
			notifyObservers("ColorChange");
			return;
		}else if("NewWaterYearStart".equalsIgnoreCase(propertyName) || "NewWaterYearEnd".equalsIgnoreCase(propertyName) || "NewWaterYear".equalsIgnoreCase(propertyName)){
			updateDataValues();
		}
		_bounds = null;
		setChanged();
		notifyObservers(getResetMessage());

	}


	/**
	 * Called by an Observable this object observes; performs the full refresh.
	 */
	public void update(Observable o, Object arg) {
		updateDataValues();
		_bounds = null;
		setChanged();
		notifyObservers(getResetMessage());
		clearChanged();
	}

	/**
	 * Argument sent to observers on every data reset; setResetMessage changes it for later
	 * notifications.
	 */
	String _resetMessage = "reset data";
	public String getResetMessage(){
		return _resetMessage;
	}
	
	public void setResetMessage(String resetMessage){
		_resetMessage = resetMessage;
	}

	
	@Override
	public int getXParameterId() {
	             
         return -1;
		
	}
	
	@Override
	public int getYParameterId() {
     
          return Parameter.PARAMID_FLOW;
	}
	public int getUnitSystem(){
		// 0 is returned when no project is current.
		Project p = Project.getCurrentProject();
		if(p == null){
			return 0;
		}
		return p.getUnitSytem();
	}
}
