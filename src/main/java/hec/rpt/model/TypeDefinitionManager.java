/*
 * Keeps the project's list of type definitions, starting with shared Flow and Elevation defaults,
 * and numbers added definitions from a counter. Definitions are found and deleted with predicates,
 * and each one actually removed fires a DELETED property change to listeners added through
 * addPropertyChagneListener. readData replaces the whole list and the counter with what the file
 * holds, and writeData emits the same key layout, so the two must change together.
 */
package hec.rpt.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * This class will manage all the Type definitions in the project. Currently, It
 * will only manage named Type enumerations and both their English and Metric
 * variants. These type definitions will need to be saved with the project, so
 * there needs to be a reader and a writer. However, this is not a model or file
 * as far as it is a MVC design pattern, it handles storing and saving of the
 * type definitions.
 */
public class TypeDefinitionManager
{
    public static final String DELETED = "DELETED";
    /**
     * The two defaults are single static instances added to every manager, so a change made to one
     * of them through any manager is seen by all. Their conversions are stored as expression text
     * in terms of English or Metric, not as numbers.
     */
    public static final TypeDefinition DEFAULT_FLOW_TYPE;
    public static final TypeDefinition DEFAULT_ELEVATION_TYPE;
    static
    {
        DEFAULT_FLOW_TYPE = new TypeDefinition();
        DEFAULT_FLOW_TYPE.setName("Flow");
        DEFAULT_FLOW_TYPE.setIndex(1);
        DEFAULT_FLOW_TYPE.setEnglishUnits("cfs");
        DEFAULT_FLOW_TYPE.setMetricUnits("cms");
        DEFAULT_FLOW_TYPE.setEnglishToMetricConversion("English*0.028316847000000252");
        DEFAULT_FLOW_TYPE.setMetricToEnglishConversion("Metric*35.314666212661");
        DEFAULT_ELEVATION_TYPE = new TypeDefinition();
        DEFAULT_ELEVATION_TYPE.setName("Elevation");
        DEFAULT_ELEVATION_TYPE.setIndex(2);
        DEFAULT_ELEVATION_TYPE.setEnglishUnits("ft");
        DEFAULT_ELEVATION_TYPE.setMetricUnits("m");
        DEFAULT_ELEVATION_TYPE.setEnglishToMetricConversion("English*0.3048");
        DEFAULT_ELEVATION_TYPE.setMetricToEnglishConversion("Metric*3.280839895");

    }



    /**
     * Markers and keys of the saved block; writeData emits them and readData matches them.
     */
    public static final String TYPE_DEF_MANAGER_BEGIN = "TypeDefinitionManagerBegin";

    public static final String TYPE_DEF_MANAGER_END = "TypeDefinitionManagerEnd";

    public static final String TYPE_DEF_BEGIN = "TypeDefinitionBegin";

    public static final String TYPE_DEF_END = "TypeDefinitionEnd";

    public static final String NEXT_TYPE_DEF_INDEX = "NextTypeDefinitionIndex";



    //int used as the index for the next type definition.
    int _nextIndex = 3;

    List<TypeDefinition> _definitions = new ArrayList<>();



    private boolean _modified;

    PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * The defaults take indexes 1 and 2, which is why the counter starts at 3.
     */
    public TypeDefinitionManager()
    {
        _definitions.add(DEFAULT_FLOW_TYPE);
        _definitions.add(DEFAULT_ELEVATION_TYPE);
    }

    public void addPropertyChagneListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChagneListener(String property, PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(property, listener);
    }




    /**
     * Returns a new list of matches in list order, so changing it does not change the manager's
     * list.
     */
    public List<TypeDefinition> find(Predicate<TypeDefinition> query)
    {
        return _definitions.stream()
                .filter(query)
                .collect(Collectors.toList());
    }

    public TypeDefinition find(Predicate<TypeDefinition> query, TypeDefinition defaultIfNotFound)
    {
        List<TypeDefinition> typeDefinitions = find(query);
        // With several matches the first in list order wins; with none, the supplied default is
        // returned, which may be null.
        return typeDefinitions.isEmpty() ? defaultIfNotFound : typeDefinitions.get(0);
    }

    public void addTypeDefinition(TypeDefinition typeDefinition)
    {
        Objects.requireNonNull(typeDefinition, "Unable to add a NULL Type Defintion");
        // Any index the definition already carries is replaced by the counter, which then moves
        // on: with the counter at 3 the definition gets 3 and the counter becomes 4.
        typeDefinition.setIndex(_nextIndex++);
        _definitions.add(typeDefinition);
    }

    public void setTypeDefinitions(Collection<TypeDefinition> typeDefinitions)
    {
        if (typeDefinitions == null)
        {
            return;
        }
        // Replaces the list wholesale. The indexes of the new definitions and the counter are left
        // as they are, and no DELETED events fire for the definitions dropped.
        this._definitions.clear();
        this._definitions.addAll(typeDefinitions);
    }

    public void deleteTypeDefinitions(Predicate<TypeDefinition> query)
    {
        List<TypeDefinition> tdRemoved = new ArrayList<>();

        // Matches are collected first so the list is not changed while it is being searched.
        List<TypeDefinition> find = find(query);
        for (TypeDefinition typeDefinition : find)
        {
            // remove uses equals, so it takes out the first entry with the same name (ignoring
            // case), units and conversions, whatever its index.
            if (this._definitions.remove(typeDefinition))
            {
                tdRemoved.add(typeDefinition);
            }
        }

        // Events fire only after all removals, so listeners see the list in its final state; each
        // event carries the removed definition as the old value and null as the new one.
        for (TypeDefinition typeDefinition : tdRemoved)
        {
            _propertyChangeSupport.firePropertyChange(DELETED, typeDefinition, null);
        }
    }

    /**
     * Works like the predicate form but takes the definitions directly; any that equal no entry in
     * the list are skipped without an event.
     */
    public void deleteTypeDefinitions(List<TypeDefinition> definitions)
    {
        List<TypeDefinition> tdRemoved = new ArrayList<>();
        for (TypeDefinition definition : definitions)
        {

            if (this._definitions.remove(definition))
            {
                tdRemoved.add(definition);
            }
        }
        for (TypeDefinition typeDefinition : tdRemoved)
        {
            _propertyChangeSupport.firePropertyChange(DELETED, typeDefinition, null);
        }
    }

    public Collection<TypeDefinition> getTypeDefinitions()
    {
        // Read-only view over the live list, so later changes show through it.
        return Collections.unmodifiableCollection(_definitions);
    }

    public boolean writeData(BufferedWriter writer)
            throws IOException
    {

        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + TYPE_DEF_MANAGER_BEGIN);

        indent = TabManager.increaseIndent();
        // The counter is written before any definition block, so readData restores it first.
        RMAIO.fout(writer, indent + NEXT_TYPE_DEF_INDEX + "=" + _nextIndex);

        for (TypeDefinition definition : _definitions)
        {

            RMAIO.fout(writer, indent + TYPE_DEF_BEGIN);

            // Each definition's fields go one level deeper than its TypeDefinitionBegin line. The
            // indent is brought back after each block, so the shared TabManager indent ends where
            // it started.
            indent = TabManager.increaseIndent();

            RMAIO.fout(writer, indent + "Index" + "=" + definition.getIndex());

            RMAIO.fout(writer, indent + "Name" + "=" + definition.getName());
            RMAIO.fout(writer, indent + "EnglishUnits" + "=" + definition.getEnglishUnits());
            RMAIO.fout(writer, indent + "MetricUnits" + "=" + definition.getMetricUnits());
            RMAIO.fout(writer, indent + "EnglishToMetric" + "=" + definition.getEnglishToMetricConversion());
            RMAIO.fout(writer, indent + "MetricToEnglish" + "=" + definition.getMetricToEnglishConversion());

            indent = TabManager.decreaseIndent();
            RMAIO.fout(writer, indent + TYPE_DEF_END);
        }

        indent = TabManager.decreaseIndent();

        RMAIO.fout(writer, indent + TYPE_DEF_MANAGER_END);
        return true;
    }

    public boolean readData(BufferedReader reader)
    {

        // The defaults are dropped too, so after reading only the definitions present in the file
        // remain.
        _definitions.clear(); //clear them because a file is being read.
        try
        {
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                // Key and value are split off before the end check but are only used when the line
                // is not the end marker.
                String type = RMAIO.getType(line, "=");
                String param = RMAIO.getParam(line, "=");

                if (TYPE_DEF_MANAGER_END.equalsIgnoreCase(line))
                {
                    break;
                }

                // This key is matched exactly, including case, unlike the other keys; a value that
                // cannot be parsed falls back to 1.
                if (type.equals(NEXT_TYPE_DEF_INDEX))
                {
                    _nextIndex = RMAIO.parseInt(param, 1);
                }
                else if (TYPE_DEF_BEGIN.equalsIgnoreCase(line))
                {
                    // TypeDefinitionBegin must stand alone on its line; the inner loop then reads
                    // this definition's fields up to TypeDefinitionEnd.
                    TypeDefinition typeDef = new TypeDefinition();

                    while ((line = reader.readLine()) != null)
                    {
                        line = line.trim();

                        if (TYPE_DEF_END.equalsIgnoreCase(line))
                        {
                            // A block whose index is still Integer.MIN_VALUE, or one that
                            // RMAConst.isValidValue rejects, takes the next counter value.
                            if (!RMAConst.isValidValue(typeDef.getIndex()))
                            {
                                typeDef.setIndex(_nextIndex++);
                            }
                            _definitions.add(typeDef);
                            break;
                        }

                        type = RMAIO.getType(line, "=");
                        param = RMAIO.getParam(line, "=");

                        // Unknown keys inside a block are ignored, and a stream that ends before
                        // TypeDefinitionEnd drops that last definition without adding it.
                        if ("Name".equalsIgnoreCase(type))
                        {
                            typeDef.setName(param);

                        }
                        else if ("Index".equalsIgnoreCase(type))
                        {
                            typeDef.setIndex(RMAIO.parseInt(param));
                        }
                        else if ("EnglishUnits".equalsIgnoreCase(type))
                        {
                            typeDef.setEnglishUnits(param);
                        }
                        else if ("MetricUnits".equalsIgnoreCase(type))
                        {
                            typeDef.setMetricUnits(param);
                        }
                        else if ("EnglishToMetric".equalsIgnoreCase(type))
                        {
                            typeDef.setEnglishToMetricConversion(param);
                        }
                        else if ("MetricToEnglish".equalsIgnoreCase(type))
                        {
                            typeDef.setMetricToEnglishConversion(param);
                        }

                    }
                }
            }
        }
        catch (IOException e)
        {
            // keep whatever definitions were read before the failure
            return false;
        }
        // Reached only after a complete read, so a partly read file does not count as unmodified.
        setModified(false);
        return true;
    }

    /**
     * Set to false only by readData, after a full read.
     */
    private void setModified(boolean modified)
    {
        this._modified = modified;
    }

    private boolean isModified()
    {
        return this._modified;
    }
}
