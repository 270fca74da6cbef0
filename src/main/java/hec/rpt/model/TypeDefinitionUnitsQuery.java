/*
 * A predicate that matches definitions whose English or Metric units equal the given units,
 * ignoring case.
 */
package hec.rpt.model;

import java.util.function.Predicate;

public class TypeDefinitionUnitsQuery implements Predicate<TypeDefinition>
{

    String testUnits;

    public TypeDefinitionUnitsQuery(String units)
    {
        testUnits = units;
    }

    @Override
    public boolean test(TypeDefinition typeDefinition)
    {
        // A null query string never matches any definition.
        if (testUnits == null)
        {
            return false;

        }
        return testUnits.equalsIgnoreCase(typeDefinition.getEnglishUnits()) || testUnits.equalsIgnoreCase(typeDefinition.getMetricUnits());
    }

}
