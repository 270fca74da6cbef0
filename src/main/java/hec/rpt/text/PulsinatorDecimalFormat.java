/*
 * Builds number formats without grouping whose fraction digits follow the current project's
 * decimal setting. The factory registers each new format in a shared static list and seeds its
 * digits from the project, and the getters re-read the project on every call.
 */
package hec.rpt.text;

import hec.rpt.model.Project;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PulsinatorDecimalFormat extends DecimalFormat
{
  /**
   * Each format from createDecimalFormat is appended here and kept.
   */
  static List ALL_DECIMAL_FORMATS= new ArrayList();

/**
 * Returns the shared list of every format created by createDecimalFormat.
 */
  public static List getDecimalFormats()
  {
    return ALL_DECIMAL_FORMATS;
  }
  public static PulsinatorDecimalFormat createDecimalFormat()
  {
    PulsinatorDecimalFormat df= new PulsinatorDecimalFormat();
    df.setGroupingUsed(false);
    // define no decimal point by default

    df.setDecimalSeparatorAlwaysShown(false);

    ALL_DECIMAL_FORMATS.add( df );

    // With no current project, the fraction digits keep DecimalFormat's defaults.
    Project p= Project.getCurrentProject();
    if (p != null)
    {
      df.setMaximumFractionDigits(p.getViewNumberDecimals());
      df.setMinimumFractionDigits(p.getViewNumberDecimals());
    }

    return df;
  }

  // Reports the current project's decimal setting rather than the stored value.
  public int getMaximumFractionDigits()
  {
    Project p= Project.getCurrentProject();
    return p != null
           ? p.getViewNumberDecimals()
           : 0;
  }

  /**
   * Returns the same value as the maximum, or 0 without a project, whatever the setters stored.
   */
  public int getMinimumFractionDigits()
  {
    Project p= Project.getCurrentProject();
    return p != null
           ? p.getViewNumberDecimals()
           : 0;
  }

  public void setMaximumFractionDigits(int newValue)
  {
    super.setMaximumFractionDigits(newValue);
  }

  public void setMinimumFractionDigits(int newValue)
  {
    super.setMinimumFractionDigits(newValue);
  }
}
