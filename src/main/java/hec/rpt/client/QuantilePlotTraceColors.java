/*
 * Holds a fixed table from quantile C-part tokens to trace colours, and looks a colour up by
 * finding a token anywhere inside a pathname's C part. Some colours are shared, for example AVER
 * and 90 both map to light blue, and SD and 95 both to purple.
 */
package hec.rpt.client;

import hec.heclib.dss.DSSPathname;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import rma.swing.RmaColor;

/**
 * Maps quantile C-part keys to plot trace colors.
 */
public class QuantilePlotTraceColors {
  static final Map m_traceColors  = new HashMap();
  static Set       m_keySet       = null;
  
  static {
    m_traceColors.put("AVER", RmaColor.lightblue);
    m_traceColors.put("SD",   RmaColor.purple);
    m_traceColors.put("MIN",  RmaColor.gray);
    m_traceColors.put("05",   RmaColor.black);
    m_traceColors.put("10",   RmaColor.darkgreen);
    m_traceColors.put("25",   RmaColor.red);
    m_traceColors.put("50",   RmaColor.orange);
    m_traceColors.put("75",   RmaColor.blue);
    m_traceColors.put("90",   RmaColor.lightblue);
    m_traceColors.put("95",   RmaColor.purple);
    m_traceColors.put("MAX",  RmaColor.gray);
    
    m_keySet = m_traceColors.keySet();
  }

  public QuantilePlotTraceColors() {
    super();
  } 
  
  /**
   * Returns the colour of the first key, in the HashMap's iteration order, found anywhere in the C
   * part; returns null for a null pathname or when no key matches.
   */
  public static Color getColor(DSSPathname pathName) {
    if (pathName == null) {
      return null;
    }
    Iterator keyIterator = m_keySet.iterator();
    String CPART = pathName.cPart();
    while (keyIterator.hasNext()) {
      String key = keyIterator.next().toString();
      if (CPART.indexOf(key) >= 0) {
        return (Color)m_traceColors.get(key);
      }
    }
    return null;
  }
  
} /* ***************************************************************************** */
