/*
 * Supplies a TypeDefinition through a single getter.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

public interface TypeDefinitionProvider {
    public TypeDefinition getTypeDefinition();
}
