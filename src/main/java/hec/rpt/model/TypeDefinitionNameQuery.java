/*
 * A predicate that matches definitions whose name equals the given name, ignoring case, for use
 * with the manager's find and delete methods.
 */
package hec.rpt.model;

import java.util.function.Predicate;

public class TypeDefinitionNameQuery implements Predicate<TypeDefinition>
{
    
    String testName;

    public TypeDefinitionNameQuery(String name)
    {
        this.testName = name;
    }
    
    @Override
    public boolean test(TypeDefinition typeDefinition)
    {
        return testName.equalsIgnoreCase(typeDefinition.getName());
    }
    
}
