/*
 * Describes one named data type with its English and Metric units, the conversion expressions
 * between them, and an index that TypeDefinitionManager uses to number definitions. Equality and
 * hashing use the name (ignoring case), the units and the conversions, but not the index or
 * _parameter. Two definitions can therefore be equal while carrying different indexes.
 */
package hec.rpt.model;

import java.util.Objects;

public class TypeDefinition
{

    /**
     * Stays at Integer.MIN_VALUE until a manager assigns an index.
     */
    int _index = Integer.MIN_VALUE;
    String _name = "";
    String _parameter = "";
    String _englishUnits = "";
    String _metricUnits = "";
    String _englishToMetricConversion;
    String _metricToEnglishConversion;

    public TypeDefinition()
    {

    }


    /**
     * Copies every field, including _parameter, which has no accessor here.
     */
    public TypeDefinition(TypeDefinition td)
    {
        this._index = td.getIndex();
        this._name = td._name;
        this._parameter = td._parameter;
        this._englishUnits = td._englishUnits;
        this._metricUnits = td._metricUnits;
        this._englishToMetricConversion = td._englishToMetricConversion;
        this._metricToEnglishConversion = td._metricToEnglishConversion;
    }

    public int getIndex()
    {
        return _index;
    }

    public void setIndex(int _index)
    {
        this._index = _index;
    }

    /**
     * Returns the name, so anything that prints a definition shows its name.
     */
    @Override
    public String toString()
    {
        return _name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String _name)
    {
        this._name = _name;
    }

    public String getEnglishUnits()
    {
        return _englishUnits;
    }

    public void setEnglishUnits(String _englishUnits)
    {
        this._englishUnits = _englishUnits;
    }

    public String getMetricUnits()
    {
        return _metricUnits;
    }

    public void setMetricUnits(String _metricUnits)
    {
        this._metricUnits = _metricUnits;
    }

    public String getEnglishToMetricConversion()
    {
        return _englishToMetricConversion;
    }

    public void setEnglishToMetricConversion(String _englishToMetricConversion)
    {
        this._englishToMetricConversion = _englishToMetricConversion;
    }

    public String getMetricToEnglishConversion()
    {
        return _metricToEnglishConversion;
    }

    public void setMetricToEnglishConversion(String _metricToEnglishConversion)
    {
        this._metricToEnglishConversion = _metricToEnglishConversion;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Each character is mapped to upper and then lower case before folding with 31. Names that
        // differ only in case, such as "Flow" and "FLOW", therefore hash alike, matching the
        // equalsIgnoreCase test in equals.
        hash = 97 * hash + (_name == null ? 0 : _name.chars().map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (a, c) -> 31 * a + c));
        hash = 97 * hash + Objects.hashCode(_englishUnits);
        hash = 97 * hash + Objects.hashCode(_metricUnits);
        hash = 97 * hash + Objects.hashCode(_englishToMetricConversion);
        hash = 97 * hash + Objects.hashCode(_metricToEnglishConversion);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final TypeDefinition other = (TypeDefinition) obj;
        if (!Objects.equals(this._englishToMetricConversion, other._englishToMetricConversion))
        {
            return false;
        }
        if (!Objects.equals(this._metricToEnglishConversion, other._metricToEnglishConversion))
        {
            return false;
        }
        // A null name on this side makes the definitions unequal even when the other name is null
        // too; only the same instance then counts as equal.
        if ((this._name == null) || !this._name.equalsIgnoreCase(other._name))
        {
            return false;
        }
        if (!Objects.equals(this._englishUnits, other._englishUnits))
        {
            return false;
        }
        if (!Objects.equals(this._metricUnits, other._metricUnits))
        {
            return false;
        }
        return true;
    }
}
