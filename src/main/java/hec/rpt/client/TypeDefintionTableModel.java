/*
 * Exposes a model's TypeDefinition, whose conversion expressions the value editor and renderer
 * apply.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

public interface TypeDefintionTableModel
{
  public TypeDefinition getTypeDefinition();  
}
