/*
 * A reflection InvocationHandler for a dynamic proxy around a Scale. Every proxied call is
 * forwarded to the wrapped scale's public method with the same name and parameter types, except
 * covertUnitSystems. That call is answered here by evaluating one of the TypeDefinition's JEXL
 * conversion strings. The constructor builds the method table, and invoke dispatches on each call.
 */
package hec.rpt.gfx2d;

import hec.geometry.Scale;
import hec.rpt.model.TypeDefinition;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.util.RMAConst;

public class RptConversionScale implements InvocationHandler {
    private final TypeDefinition typeDef;
    private final Scale targetScale;
    private final Map<String, Method> methods = new HashMap<>();
    /**
     * The wrapped scale's covertUnitSystems(int, int, int, double); invoke compares every call's
     * signature against it.
     */
    Method convertUnitSystems = null;

    public RptConversionScale(Scale scale, TypeDefinition typeDef) {
        this.typeDef = typeDef;
        this.targetScale = scale;
        Class[] parameters = new Class[4];
        parameters[0] = int.class;
        parameters[1] = int.class;
        parameters[2] = int.class;
        parameters[3] = double.class;

        try {
            // A scale class without a public covertUnitSystems of this exact signature makes
            // construction fail with a RuntimeException wrapping the NoSuchMethodException.
            convertUnitSystems = scale.getClass().getMethod("covertUnitSystems", parameters);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Keyed by name and parameter types, so every overload is kept. Public methods inherited
        // by the scale's class are found as well.
        for (Method method : this.targetScale.getClass().getMethods())
            methods.put(signature(method), method);
    }

    /**
     * Builds a key from the name plus the parameter types, for example "e2x[double]". Methods from
     * different classes with the same signature therefore map to the same entry.
     */
    private static String signature(Method method) {
        return method.getName() + Arrays.toString(method.getParameterTypes());
    }

    /**
     * Calls forwarded through Method.invoke report the scale's own exceptions wrapped in
     * InvocationTargetException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (signature(method).equals(signature(convertUnitSystems))){
            return convertUnitSystems(args);
        } else {
            return methods.get(signature(method)).invoke(targetScale, args);
        }
    }

    /**
     * Reads the from system, the to system and the value from args 0, 1 and 3. Same, zero or
     * invalid-value cases return the value unchanged. Otherwise a new JEXL engine is built and the
     * expression is parsed on every call. The result is whatever object the expression yields,
     * with no conversion to Double.
     */
    private Object convertUnitSystems(Object[] args) {
        Integer fromUs = (Integer) args[0];
        Integer toUs = (Integer) args[1];
        Double value = (Double) args[3];
        // unit system 0 means no unit system: nothing to convert
        if (fromUs.intValue() == 0 ||
                toUs.intValue() == 0 ||
                Objects.equals(fromUs, toUs)) {
            return value;
        }
        if(!RMAConst.isValidValue(value)){
            return value;
        }
        JexlEngine jexl = new JexlBuilder().create();

        // Create a context and add data
        JexlContext jcs = new MapContext();

        JexlExpression jexlExpression;
        String variable;
        // Target 2 (metric) evaluates the English-to-metric string with the value bound as
        // "English". Any other target uses the metric-to-English string bound as "Metric".
        if (toUs.intValue() == 2){
            jexlExpression = jexl.createExpression(typeDef.getEnglishToMetricConversion());
            variable = "English";
        } else {
            jexlExpression = jexl.createExpression(typeDef.getMetricToEnglishConversion());
            variable = "Metric";
        }
        jcs.set(variable, value);
        // For example, converting from system 1 to 2 binds the value as "English" in the
        // English-to-metric expression and returns its result.
        return jexlExpression.evaluate(jcs);
    }
}
