/*
 * A Scale that wraps another Scale and delegates almost every call to it, adding unit conversion
 * on the y axis only. n2y converts a data value into the display unit system before the wrapped
 * scale maps it to a pixel. y2n maps the pixel first and then converts the display value back into
 * the data unit system. Both directions use covertUnitSystems, which evaluates JEXL expressions
 * compiled once from the TypeDefinition's two conversion strings. The x methods pass straight
 * through, so time positions are unaffected.
 */
package hec.rpt.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.heclib.util.HecTime;
import hec.rpt.model.TypeDefinition;

import java.awt.Dimension;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.util.RMAConst;

public class RptScale extends Scale {
    private final Scale scale;
    private final TypeDefinition typeDef;
    /**
     * Compiled from the metric-to-English string and evaluated with the value bound as "Metric".
     */
    JexlExpression toEnglishExpression;
    /**
     * Compiled from the English-to-metric string and evaluated with the value bound as "English".
     */
    JexlExpression toMetricExpression;

    /**
     * Both conversion strings are parsed here, so a malformed string fails when the scale is built
     * rather than on its first conversion.
     */
    public RptScale(Scale scale, TypeDefinition typeDef) {
        // The superclass is built with the wrapped scale's name, but getName and the other getters
        // read the wrapped scale, not the inherited state.
        super(scale.getName());
        this.scale = scale;
        this.typeDef = typeDef;
        JexlEngine jexl = new JexlBuilder().create();
        toEnglishExpression = jexl.createExpression(typeDef.getMetricToEnglishConversion());
        toMetricExpression = jexl.createExpression(typeDef.getEnglishToMetricConversion());
    }


    @Override
    public void setDisplayUnitSystem(int s) {
        scale.setDisplayUnitSystem(s);
    }

    @Override
    public void setDataUnitSystem(int s) {
        scale.setDataUnitSystem(s);
    }

    @Override
    public void setDisplayTimeZone(TimeZone gmt) {
        scale.setDisplayTimeZone(gmt);
    }

    @Override
    public void setDisplayScaleFactor(int paramId, double dscale) {
        scale.setDisplayScaleFactor(paramId, dscale);
    }

    @Override
    public int getParameterXId() {
        return scale.getParameterXId();
    }

    @Override
    public int getParameterYId() {
        return scale.getParameterYId();
    }

    @Override
    public void setParameterId(int parmId, int axis) {
        scale.setParameterId(parmId, axis);
    }

    @Override
    public void setGmtOffset(int offset) {
        scale.setGmtOffset(offset);
    }

    @Override
    public int getGmtOffset() {
        return scale.getGmtOffset();
    }

    @Override
    public TimeZone getDisplayTimeZone() {
        return scale.getDisplayTimeZone();
    }

    @Override
    public String getDisplayUnitsString(int system) {
        return scale.getDisplayUnitsString(system);
    }

    @Override
    public int getDataUnitSystem() {
        return scale.getDataUnitSystem();
    }

    @Override
    public int getDisplayUnitSystem() {
        return scale.getDisplayUnitSystem();
    }

    @Override
    public String getName() {
        return scale.getName();
    }

    @Override
    public void invalidateRegionExtents() {
        scale.invalidateRegionExtents();
    }

    @Override
    public void setRegionExtents(WorldRect rc) {
        scale.setRegionExtents(rc);
    }

    @Override
    public void growRegionExtents(WorldRect rc) {
        scale.growRegionExtents(rc);
    }

    @Override
    public void setAxis(Axis ax, int parameterId) {
        scale.setAxis(ax, parameterId);
    }

    @Override
    public Axis getAxis(int parameterId) {
        return scale.getAxis(parameterId);
    }

    @Override
    public void computeScaling(Dimension size) {
        scale.computeScaling(size);
    }

    /**
     * x values are not converted; only y values pass through covertUnitSystems.
     */
    @Override
    public int e2x(double e) {
        return scale.e2x(e);
    }

    /**
     * Converts from the data to the display unit system before pixel mapping. For example, with
     * data system 1 and display system 2, a value of 10 is bound as "English" in the to-metric
     * expression, and that result is mapped to a pixel.
     */
    @Override
    public int n2y(double n) {
        return scale.n2y(covertUnitSystems(scale.getDataUnitSystem(),
                scale.getDisplayUnitSystem(),
                scale.getParameterYId(),
                n));
    }

    @Override
    public double x2e(int x) {
        return scale.x2e(x);
    }

    /**
     * Reverses n2y: the wrapped scale maps the pixel to a display value, then the from and to
     * systems are swapped to return that value in data units.
     */
    @Override
    public double y2n(int y) {
        return covertUnitSystems(scale.getDisplayUnitSystem(),
                scale.getDataUnitSystem(),
                scale.getParameterYId(),
                scale.y2n(y));
    }

    @Override
    public void clearRegionExtents() {
        scale.clearRegionExtents();
    }

    @Override
    public double covertUnitSystems(int fromUS, int toUS, int parameterId, double value) {
        // unit system 0 means no unit system: nothing to convert
        if (fromUS == 0 ||
                toUS == 0 ||
                toUS == fromUS){
            return value;
        }

        if(!RMAConst.isValidValue(value)){
            return value;
        }
        // Create a context and add data
        JexlContext jcs = new MapContext();

        JexlExpression jexlExpression;
        String variable;
        if (toUS == 2){
            jexlExpression = toMetricExpression;
            variable = "English";
        } else {
            jexlExpression = toEnglishExpression;
            variable = "Metric";
        }
        jcs.set(variable, value);
        // The compiled expressions are reused, and only a fresh context is created per call.
        Object returnValue = jexlExpression.evaluate(jcs);
        // The expression must evaluate to a Number; any other result makes this cast throw
        // ClassCastException.
        return ((Number) returnValue).doubleValue();
    }

    @Override
    public Vector getModelVariables() {
        return scale.getModelVariables();
    }

    @Override
    public void setRowWeight(double rowWeight) {
        scale.setRowWeight(rowWeight);
    }

    @Override
    public double getRowWeight() {
        return scale.getRowWeight();
    }

    @Override
    public void convertDataTime(HecTime hecTime) {
        scale.convertDataTime(hecTime);
    }
}
