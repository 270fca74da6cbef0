/*
 * Loads one water year of a DSS time series named by a DSSLink and turns it into daily averages in
 * the project's unit system. It then re-times the values onto a fixed base water year, so traces
 * from different years overlay on one time axis. updateData does the whole load, and it runs from
 * the constructor, from setWaterYear, and when a new water year start, end or year is reported. A
 * Color_Change event instead refreshes the stored line properties and notifies observers with
 * "ColorChange", leaving the data as loaded.
 */
package hec.rpt.client;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * data class for a Multiple time series as selected by the user
 * to plot as a reference to Multiple conditions.  i.e. past occurrence
 */
public class MultiYearTimeSeries extends PulsinatorTimeSeries implements PropertyChangeListener, StateLineDrawPropertiesProvider {

    Project _project = null;
    int _waterYear;
    /**
     * _dssPath and _fileName are copied from the link once in the constructor, and updateData
     * reads only these copies.
     */
    String _dssPath;
    String _fileName;
    DSSLink _dssLink;
    G2dLineProperties _lineProperties = null;

    /**
     * Creates a new instance of TimeSeries
     *
     * @param proj
     */
    public MultiYearTimeSeries(Project proj, int waterYear, DSSLink dssLink) {
        super(null);
        WeakPropertyChangeListener listener = new WeakPropertyChangeListener(this);
        _project = proj;
        _waterYear = waterYear;

        _dssPath = dssLink.getDssPath();
        _fileName = dssLink.getDssFile();
        _dssLink = dssLink;

        _lineProperties = _dssLink.getLineProperties();

        // The same listener wrapper is registered with both the link and the project.
        _dssLink.addPropertyChanageListener(listener);
        _project.addPropertyChanageListener(listener);

        // Data is loaded right away, so the series holds data once constructed.
        updateData();
    }

    @Override
    public WorldRect getBounds() {


        return super.getBounds();
    }

    @Override
    public G2dLineProperties getStateLineProperties() {
        return null;
    }

    @Override
    public void setStateLineProperties(G2dLineProperties properties) {
        _lineProperties = properties;
    }

    /**
     * updateData any time a series parameter is changed fire property change
     *
     * @param e
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("Color_Change".equalsIgnoreCase(e.getPropertyName())) {
            _lineProperties = _dssLink.getLineProperties();
            setChanged();
            notifyObservers("ColorChange");
        } else if ("NewWaterYearStart".equalsIgnoreCase(e.getPropertyName())
                || "NewWaterYearEnd".equalsIgnoreCase(e.getPropertyName())
                || "NewWaterYear".equalsIgnoreCase(e.getPropertyName())) {
            updateData();
        }
    }

    /**
     * Returns to int representation of the water year of this time series
     *
     * @return int water year
     */
    public int getWaterYear() {
        return _waterYear;
    }

    public void setWaterYear(int waterYear) {
        _waterYear = waterYear;
        updateData();
    }
    HecTime FILTER_TIME = new HecTime();

    private void updateData() {
        // The load window is built from the project's water-year end day. For water year 2005 the
        // end is that day in 2005 at 2400, and the start is one day after that day in 2004.
        String yearEnd = _project.getWaterYearEndString();

        HecTime endTime = new HecTime(yearEnd + _waterYear, "2400");
        HecTime startTime = new HecTime(yearEnd + (_waterYear - 1), "2400");
        startTime.addDays(1);// adjust back to start of water year
        // If the end still lands before the start, the end moves back a year and one day earlier.
        if (endTime.value() < startTime.value()) {
            endTime = PulsinatorConstants.setYear(endTime, _waterYear - 1);
            endTime.subtractDays(1);
        }
        HecTime dssLoadStartTime = new HecTime(startTime);
        HecTime dssLoadEndTime = new HecTime(endTime);
        //using TimeSeries class load data from file
        HecTimeSeries dssTimeSeries = new HecTimeSeries();

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        DSSPathname pathname = new DSSPathname(_dssPath);

        // The D part is blanked so the read is bounded by the start and end times set below.
        pathname.setDPart("");
        dssTimeSeries.setPathname(pathname.toString());
        dssTimeSeries.setDSSFileName(_fileName);
        dssTimeSeries.setStartTime(dssLoadStartTime);
        dssTimeSeries.setEndTime(dssLoadEndTime);
        int status = dssTimeSeries.read(tsc, false);
        dssTimeSeries.close();
        //pathname of the data read, used to check its interval
        DSSPathname pathName = new DSSPathname(tsc.fullName);

        // Transform this data to be a daily in length
        if (tsc.times != null && tsc.times.length > 0 && !"1DAY".equalsIgnoreCase(pathName.ePart())) {
            // Any interval other than 1DAY is averaged to daily values. If the transform fails,
            // the error is logged and the values read are kept.
            try {
                HecMath hecMath = new TimeSeriesMath();
                hecMath.setData(tsc);
                HecMath newHMath = hecMath.transformTimeSeries("1DAY", "", "AVE");
                tsc = (TimeSeriesContainer) newHMath.getData();
            } catch (HecMathException ex) {
                Logger.getLogger(MultiYearTimeSeries.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // get units
        tsc.units = Units.getUnitsForAlias(tsc.units);
        // An unrecognized units alias leaves null, so the parameter's default units for system 1
        // are tried. If that also fails, units stay null and no conversion is done.
        if (tsc.units == null) {
            try {
                tsc.units = Parameter.getUnitsStringForSystem(tsc.parameter, 1);
            } catch (DataSetIllegalArgumentException dse) {
            }
        }
        //convert to project units
        if (tsc.units != null) {
            HecDataConversion.convertUnits(tsc, Project.getCurrentProject().getUnitSytem());
        }

        // Every water year is shifted onto the same base year: 1901 for a 31DEC year end, 1902
        // otherwise. The end keeps the hour and minute of the first data time.
        int baseYear = yearEnd.equalsIgnoreCase("31DEC") ? 1901 : 1902;
        boolean hasTimes = tsc.times != null && tsc.times.length > 0;
        endTime = new HecTime(yearEnd + baseYear, hasTimes ? new HecTime(tsc.times[0], 1).hourMinutes() : "2400");
        startTime = new HecTime(yearEnd + (baseYear - 1), "2400");
        startTime.addDays(1);// adjust back to start of water year
        if (endTime.value() < startTime.value()) {
            endTime = PulsinatorConstants.setYear(endTime, baseYear + 1);
            endTime.subtractDays(1);
        }
        tsc.startTime = startTime.value();
        tsc.endTime = endTime.value();
        // A failed read or empty data still sets a container, holding only base-year start and end
        // times.
        if (status < 0 || !hasTimes) {
            setData(tsc);
            return;
        }
        int lastValue = -1;
        // shift date values
        int length = Math.min(tsc.times.length, 365);
        double[] values = new double[length];
        int[] newTimes = new int[length];

        System.arraycopy(tsc.values, 0, values, 0, length);
        tsc.values = values;
        tsc.numberValues = values.length;

        for (int i = 0; i < length; i++) {
            // Each time keeps its offset from the load start. Example: a value one day after
            // dssLoadStartTime lands one day after the base-year start.
            HecTime ttime = new HecTime(tsc.times[i], 11);
            int value = ttime.value() - dssLoadStartTime.value();
            newTimes[i] = startTime.value() + value;
        }

        tsc.times = newTimes;

        // adjust end and start times
        if (tsc.times != null && tsc.times.length > 0) {
            // Start and end then follow the shifted data rather than the base-year window.
            tsc.startTime = tsc.times[0];
            tsc.endTime = tsc.times[tsc.times.length - 1];
        }
        setData(tsc);
        //update gui
        yunits = null;
        // Observers get "reset data" only after the new container is set.
        setChanged();
        notifyObservers("reset data");
    }

    @Override
    public String getYAxisName() {
        return "YAXIS";
    }

    @Override
    public int getUnitSystem() {
        return Project.getCurrentProject().getUnitSytem();
    }

    @Override
    public int getYParameterId() {
        return Parameter.PARAMID_FLOW;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MultiYearTimeSeries)) {
            return false;
        }
        // Two series are equal only when the inherited comparison holds and their water years
        // match.
        return super.equals(obj) && ((MultiYearTimeSeries) obj)._waterYear == _waterYear;
    }

    @Override
    public String getName() {
        // The water year is appended to the inherited name.
        return super.getName() + " " + _waterYear;
    }
}
