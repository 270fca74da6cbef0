package hec.rpt.gfx2d;

import hec.geometry.Scale;
import hec.rpt.model.TypeDefinition;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.util.RMAConst;

public class RptScale2 extends Scale {
    private TypeDefinition typeDef;
    JexlEngine jexl = new JexlBuilder().create();
    JexlExpression toEnglishExpression;
    JexlExpression toMetricExpression;

    public RptScale2(String typicalName) {
        super(typicalName);
    }
    
    public TypeDefinition getTypeDefinition() {
        return typeDef;
    }
    
    /**
     * Both conversion expressions are compiled once here and reused for every conversion. A null
     * type definition throws NullPointerException.
     */
    public void setTypeDefinition(TypeDefinition typedef) {
        this.typeDef = typedef;
        toEnglishExpression = jexl.createExpression(typeDef.getMetricToEnglishConversion());
        toMetricExpression = jexl.createExpression(typeDef.getEnglishToMetricConversion());
    }
    
    /**
     * Takes a value from one unit system and converts it to the value in another
     * unit system.
     * @param fromUS the unit system to convert from
     * @param toUS the unit system to convert the value to
     * @param parameterId the id of the parameter associated with the
     *      @see hec.rpt.model.TypeDefinition
     * @param value The value to convert
     * @return The converted value. If no conversion exists then the same value
     *    is returned.
     */
    @Override
    public double covertUnitSystems(int fromUS, int toUS, int parameterId, double value) {
        if (parameterId == -1) {
            return value;
        }

        // A zero unit system on either side, or the same system on both, leaves the value
        // unchanged.
        if (fromUS == 0 || toUS == 0 || toUS == fromUS) {
            return value;
        }

        // Until a type definition has been set, values pass through unconverted.
        if (toEnglishExpression == null) {
            return value;
        }

        // Values that RMAConst rejects as invalid are returned without evaluating anything.
        if (!RMAConst.isValidValue(value)) {
            return value;
        }

        JexlContext jcs = new MapContext();
        JexlExpression jexlExpression;
        String variable;
        // unit system 2 is metric
        if (toUS == 2) {
            jexlExpression = toMetricExpression;
            variable = "English";
        } else {
            jexlExpression = toEnglishExpression;
            variable = "Metric";
        }
        // The expression reads its input from a variable named after the source unit system,
        // "English" or "Metric".
        jcs.set(variable, value);
        Object ret = jexlExpression.evaluate(jcs);
        // The expression must yield a Number. Any other result throws ClassCastException.
        return ((Number)ret).doubleValue();

    }
}
