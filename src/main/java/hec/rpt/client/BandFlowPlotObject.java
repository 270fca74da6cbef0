package hec.rpt.client;

import hec.data.Parameter;
import hec.geometry.WorldRect;
import hec.geometry.WorldRegion;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.rpt.model.BandFlow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The BandFlowPlotObject is a G2dObject that draws band flow values as a
 * function of time.
 */


public class BandFlowPlotObject extends G2dData implements G2dObject, PropertyChangeListener {

    /**
     * Constant defining upper band flow.
     */
    public static final int UPPER_BAND_FLOW = 1;
    
    /**
     * Constant defining lower band flow. 
     */
    public static final int LOWER_BAND_FLOW = 0;

    hec.rpt.model.System mSystemName = null;
    StateReference mStateReference = null;
    /**
     * Row i of _xarray pairs with row i of _yarray, and both rows have the same length. Each row
     * is one plotted segment. getBounds walks _yarray using _xarray.length, so the two must always
     * have the same row count.
     */
    double[][] _xarray = null; 
    double[][] _yarray = null; 
    
    
    /**
     * This list is empty here. Subclasses may replace the list reference in createDataArrays, so
     * callers should fetch it again after a data update rather than keep the old list.
     */
    protected java.util.List<WorldRegion> mFillAreas = new ArrayList<WorldRegion>();
    
    /**
     * the current band flow type.
     */
    protected int mBandFlowType = UPPER_BAND_FLOW;

    /**
     * create a new band flow plot object
     *
     * @param systemName the owning system
     * @param stateReference the state reference holding the band flows
     * @param bandFlowType the band flow type UPPER_BAND_FLOW or LOWER_BAND_FLOW 
     * 
     */
    public BandFlowPlotObject(hec.rpt.model.System systemName, StateReference stateReference, int bandFlowType) {
          
        mSystemName = systemName;
        mStateReference = stateReference;
        // stateReference must not be null. Listening to it, and to the project, lets
        // propertyChange rebuild the data when the band flows or the water year change.
        mStateReference.addPropertyChanageListener(this);

        // With no current project, water-year changes are not heard by this object.
        Project currentProject = Project.getCurrentProject();
        if(currentProject != null) {
            currentProject.addPropertyChanageListener(this);
        }

        // Set the band type before createDataArrays, because overrides use it to choose the upper
        // or lower band.
        mBandFlowType = bandFlowType;

        _bounds = null;
        // This runs during construction, so an override must not depend on fields that the
        // subclass has not initialised yet.
        createDataArrays();

        setName(mStateReference.getStateName());
        final BandFlow bf = (bandFlowType == UPPER_BAND_FLOW) ? 
                                stateReference.getUpperBandFlow() : 
                                stateReference.getLowerBandFlow();
        
        bf.addObserver(new Observer() {			
			@Override
			public void update(Observable o, Object arg) {
				if(o != bf){
					return;
				}
				// propagate the change
				setChanged();
				notifyObservers("update data");
			}
		});
    }

    /**
     * get this owning System name
     * @return system name
     */
    public String getSystemName(){
        return mSystemName.getName();
    }

    
    /**
     * get owning state name
     * @return owning state name
     */
    public String getStateName(){
        return mStateReference.getStateName();
    }

    /**
     * get owning state
     * @return owning state
     */
    public State getState(){
        return mStateReference.getState();
    }

    /**
     * get band flow model
     * @return band flow
     */
    public BandFlow getBandFlow(){
        return (mBandFlowType == UPPER_BAND_FLOW) ?
                mStateReference.getUpperBandFlow() :
                mStateReference.getLowerBandFlow();
    }
    
    /**
     * Delete a band flow.
     */
    public void deleteBand(){
        // Clearing the values also marks the current project modified, so the deletion counts as
        // an unsaved change.
        BandFlow bf = getBandFlow();
        bf.clearValues();
        setChanged();
        notifyObservers("update data");
        
        if(Project.getCurrentProject() != null) {
        	Project.getCurrentProject().setModified(true);
        }        
    }
    
    /**
     * get band flow type
     * @return band flow type UPPER_BAND_FLOW or LOWER_BAND_FLOW
     */
    public int getBandFlowType(){
        return mBandFlowType;
    }

    /**
     * get all the band fill areas for this object.
     * 
     * @return all the band fill areas for this object
     */
    public java.util.List<WorldRegion> getBandFillAreas() {
        return mFillAreas;
    }
    
    
    /**
     * Builds the plotted data arrays; subclasses supply the data.
     */
    protected void createDataArrays(){
    }


    @Override
    public String getName() {
    	// The null check covers calls made before the constructor has assigned mStateReference.
    	String prefix = (mStateReference != null) ? mStateReference.getStateName() + " - " : "";
        return prefix + (mBandFlowType == UPPER_BAND_FLOW ? "Upper Band" : "Lower Band" );
    }


    public int getXAxisType(){return 1;}

    public int getYAxisType(){return 100;}

    public String getYAxisName() {return "YAXIS";}

    public String getXAxisName() {
        return "minutes";
    }

    public void load(){}

    public void unload(){}

    WorldRect _bounds = null;
    @Override
    public WorldRect getBounds(){
        // The result is cached until propertyChange sets it back to null. Only the y extent comes
        // from the data, and the x edges are always NEGATIVE_INFINITY.
        if (_bounds == null && _xarray != null && _xarray.length > 0) {
            double minX = Double.MAX_VALUE;
            double maxX = Double.MIN_VALUE;
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double diff;

            for (int i = 0; i < _xarray.length; i++) {
                double[] values = _yarray[i];
                for (int j = 0; j < values.length; j++) {
                    minY = Math.min(minY, values[j]);
                    maxY = Math.max(maxY, values[j]);
                }
            }

            diff = maxY - minY;
            // If the range is flat, both y edges become NEGATIVE_INFINITY. For example, if every
            // value is 500, diff is 0.
            if (Math.abs(diff) < 1.0E-6) {
                maxY = Double.NEGATIVE_INFINITY;
                minY = Double.NEGATIVE_INFINITY;
            }

            _bounds = new WorldRect(Double.NEGATIVE_INFINITY, maxY,
                    Double.NEGATIVE_INFINITY, minY);

        }
        return _bounds;
    }
    
    @Override
    public int getUnitSystem () {
        Project p = Project.getCurrentProject();
        if (p == null)
        {
            // With no current project, this returns unit system 0.
            return 0;
        }
        return p.getUnitSytem();
    }

    @Override
    public int getXParameterId() {
        return -1;    
    }


    @Override
    public int getYParameterId() {
        return Parameter.PARAMID_FLOW;
    }


    public int getCurveCount() { 
        return 1;
    }
    
    public boolean canSwapXYValues() {return false;}
    
    public boolean swapXYValues() {return false;}
    
    public void setSwapXYValues(boolean b) {}   

    /**
     * get line properties for drawing this object
     * @return line properties
     */
    public G2dLineProperties getLineProperties(){
        // Line properties set on the band win over the defaults. A null value means the band uses
        // its defaults.
        G2dLineProperties lineProperties;
        if(mBandFlowType == UPPER_BAND_FLOW) {
            lineProperties = mStateReference.getUpperBandFlow().getLineProperties();
        } else {
            lineProperties = mStateReference.getLowerBandFlow().getLineProperties();
        }

        // line properties should only be null if we are using the default properties
        // so we will set the fill props using the owning state ref
        if(lineProperties != null) {
            return lineProperties;
        }
    
        // The defaults start from the owning state's line properties, with the fill in the line
        // colour and a width of 1.
        lineProperties = new G2dLineProperties(mStateReference.getLineProperties());
        lineProperties.setFillType(2); 
        Color c = lineProperties.getLineColor();
        lineProperties.setFillColor(c);
        lineProperties.setLineWidth(1.0F);
        lineProperties.setFillTransparency(80);
        
        return lineProperties;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        // Only water-year changes and band-flow changes trigger a rebuild; all other events are
        // ignored.
        if(evt.getPropertyName().equals("NewWaterYearEnd") ||
           evt.getPropertyName().equals("NewWaterYearStart") || 
           evt.getPropertyName().equals("NewWaterYear") ||
           evt.getPropertyName().equals("UPPER_BAND_FLOW_CHANGED") ||
            evt.getPropertyName().equals("LOWER_BAND_FLOW_CHANGED") 
           ){
           
            // Clear the bounds before rebuilding, so the next getBounds call is computed from the
            // new arrays.
            _bounds = null;
            createDataArrays();
            setChanged();
            notifyObservers("update data");
        }
    }
}
