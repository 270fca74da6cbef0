package hec.rpt.model;

/**
 * TabManager manages how many tabs are.
 */
public class TabManager
{
    /**
     * Static indent shared by every writer in the process. Each increaseIndent must be matched by
     * a decreaseIndent, or later output is shifted.
     */
    static StringBuffer _tab = new StringBuffer();

    /**
     * Appends a tab to the existing indentation.
     * @return current indentation.
     */
    public static String increaseIndent()
    {
        _tab.append('\t');
        return getIndent();
    }

    /**
     * Deletes a tab from the existing indentation.
     * @return current indentation.
     */
    public static String decreaseIndent()
    {
        // The indent never goes below zero, and an extra decrease returns "".
        if (_tab.length() == 0)
        {
            return "";
        }
        _tab.setLength(_tab.length() - 1);
        return getIndent();
    }
    
    /**
     * Deletes the existing indentation.
     */
    public static void deleteTab()
    {
        _tab.setLength(0);
    }

    /**
     * Returns the string of tabs (indentation) being used.
     * @return A string of tabs used for indentation in writing out file.
     */
    public static String getIndent()
    {
        return _tab.toString();
    }
}//end TabManager
