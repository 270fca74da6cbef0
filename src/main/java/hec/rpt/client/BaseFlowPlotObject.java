/*
 * Table-backed plot data for base flow. It reports no Y parameter, exposes the first X row and any
 * Y row directly, and returns its parent's bounds with the west and east edges set to negative
 * infinity.
 */
package hec.rpt.client;

import hec.geometry.WorldRect;
import hec.gfx2d.SimpleJTableData;

public class BaseFlowPlotObject extends SimpleJTableData {

    /**
     * create a new BaseFlow plot object
     * 
     */
    public BaseFlowPlotObject() {
        setYParameterId(-1);
    }
    
    
    public String getYAxisName() {return "YAXIS";}
    
    
    public double[] getXValues() {
        return xdata[0];
    }


    public double[] getYValues(int curveNum) {
        return ydata[curveNum];
    }

    /**
     * Observers of this object are told to update data rather than reset it.
     */
    public String getDataResetType() {
        return "update data";
    }

    
    @Override
    public WorldRect getBounds(){
        WorldRect bounds = super.getBounds();
        if(bounds == null) {
            return null;
        }
        
        /* turn off x axis and adjust y axis as needed */
        bounds.w = Double.NEGATIVE_INFINITY; 
        bounds.e = Double.NEGATIVE_INFINITY; 
        
        return bounds;
    }
}
