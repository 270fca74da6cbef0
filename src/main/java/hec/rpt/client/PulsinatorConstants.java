package hec.rpt.client;

import hec.heclib.util.HecTime;

import java.io.File;

import rma.util.RMAFilenameFilter;

/**
 * Shared names, file filters, year constants and small date and array helpers.
 */
public class PulsinatorConstants {
  /**
  * the standard WaterYear divider date value
  */
  public static final String WATER_YEAR_START_DEFAULT = "01Oct";
  /**
  * the standard WaterYear divider date value
  */  
  public static final String WATER_YEAR_END_DEFAULT = "30Sep";
  /**
  * the Generic message title. Used in dialog notifications. 
  */  
  public static final String MESSAGE_TITLE = "Message";
  
  /**
  * the Generic message title. Used in dialog notifications. 
  */  
  public static final String ERROR_TITLE = "Message";

  /** the name of the data directory */
  public static final String DATA_DIR = "rpt";
  
  
  /** the name of the Pulsinator Application */
  public static final String APP_TITLE = "HEC-RPT";
  
  /** the name of the Low Flow Section */
  public static final String LOWFLOW = "Low Flows";  
  
  /** the name of the Color Change */
  public static final String COLOR_CHANGE = "ColorChange";  
  
  /**the extension of the saved RPT2 Project*/
  public static final String PROJECT_EXTENSION = ".eco";
  
  /**the extension of the saved System Settings*/
  public static final String SYSTEM_EXTENSION = ".sys";  

  /**the extension of the saved State*/
  public static final String STATE_EXTENSION = ".state";
    
  /**
  * The the standard FilenameFilter for RPT2 config files.
  */    
  public static final RMAFilenameFilter PROJECT_FILTER =
                new RMAFilenameFilter("eco", APP_TITLE+" Project (*"+PROJECT_EXTENSION+ ")");

  /**
  * The the standard FilenameFilter for DSS files.
  */    
  public static final RMAFilenameFilter DSS_FILTER =
                new RMAFilenameFilter("dss", "DSS (*.dss)");

  /**
  * The the standard FilenameFilter for TEXT files.
  */    
  public static final RMAFilenameFilter TXT_FILTER =
                new RMAFilenameFilter("txt", "Text File (*.txt)");

  /**
  * The the name of the PlugIn Directory.
  */    
  public static final String PLUGIN_DIR = "plugins"; 

  /**
  * The Number of Minutes in a year
  */
  public static final int MIN_PER_YER = 525600;  

  /**
   * The Base year for HEC-RPT. 
   */
  public static final int BASE_YEAR = 1901;
   
  /**
   *Name used for temporarily storing a plot object
   */
  public static final String TEMP_PLOT_OBJ_NAME = "TempPlotObjName";
  /**
  * Checks if the passed in data item is defined. Returns true for all non-Null not
  * empty values, false otherwise.
  */ 
  public static boolean isDefined(String string){
    // Null or empty gives false; any other string, including whitespace, gives true.
    return( string == null || string.isEmpty()? false : true );
  } 
  static String TIME;
  /**
   * set the year (1901 format ) to the current date
   * @param time
   * @param year the baseyear. ( Year must always be in 1901 format )
   * @return a new time at the base year with the te same date
   */
  public static HecTime setYear(HecTime time, int year){
	  // Returns a copy; the passed time is not changed.
	  HecTime newTime = new HecTime(time);
	  // A 31 Dec time at 1440 minutes is the end of that day, so it is moved into year-1 and lands
	  // on the boundary just before the target year rather than at its end.
	  if(time.month()==12 
			  && time.day()==31 
			  && time.minutesSinceMidnight()==1440){
		  newTime.setYearMonthDay(year-1, time.month(), time.day());
	  }
	  else{
		  newTime.setYearMonthDay(year, time.month(), time.day());
	  }
	  return newTime;
  }
  /**
   * Moves the time to the target year by adding or subtracting a whole-year interval instead of
   * setting the date fields.
   */
  public static HecTime setYear2(HecTime time, int year){
	  int yearRollbackOffset = 0;
	  // When not shown as beginning of day, 31 Dec at 1440 counts as the next year. For example,
	  // 31Dec1950 2400 with year 1951 gives an offset of 0 and returns a plain copy.
	  if(!time.getShowsTimeAsBeginningOfDay()
			  && time.month() == 12			  
			  && time.day() == 31
			  && time.minutesSinceMidnight()==1440){
		  yearRollbackOffset = 1;
	  }
	  
	  int yearOffset = year - (time.year()+yearRollbackOffset);
	  if(yearOffset == 0){
		  return new HecTime(time);
	  }
	  boolean addOffset = yearOffset > 0?true:false;
	  yearOffset = Math.abs(yearOffset);
	  HecTime addTime = new HecTime();
	  addTime.setYearMonthDay((yearOffset-1)+1900, 12, 31, 1440);
	  HecTime newTime = new HecTime(time);
	  if(addOffset){
		  newTime.add(addTime);		  
	  }
	  else{
		  // The subtract path adds one day back after removing the interval.
		  newTime.subtract(addTime);
		  newTime.addDays(1);
	  }
	  return newTime;
  }
  /**
   * Removes range elements starting at startIndex and returns a new, shorter array. Each pass
   * shifts the same tail left by one. For example, [1,2,3,4,5] with startIndex 1 and range 2 gives
   * [1,4,5]. A range larger than the array length fails with a negative array size.
   */
  public static double[] removeElements(double[] array, int startIndex, int range){
	  int elementCount = array.length;
	  int j = elementCount-startIndex-1;
	  for(int i = 0; i < range; ++i){
		  System.arraycopy(array, startIndex+1, array, startIndex, j);
		  elementCount--;
	  }	  
	  double tempArray[] = new double[elementCount];
	  System.arraycopy(array, 0, tempArray, 0,elementCount );
	  return tempArray;
  }

/**
 * Adds the specified value to the array at the specified index.
 * @param xOrig The array to insert a value.
 * @param newValueIndex The index to add the value.
 * @param newValue The value to add.
 * @return The array with the added value.
 */
public static double[] insertValue( 
        double[] xOrig, 
        int      newValueIndex,
        double   newValue ) {
    
    // Returns a new array one element longer and leaves the input unchanged. newValueIndex may run
    // from 0 to length; for example, [1,2] with index 1 and value 9 gives [1,9,2].
    double[] xTmp = xOrig;
    
    double[] x = new double[xTmp.length + 1];
    System.arraycopy(xTmp, 0, x, 0, xTmp.length);
    System.arraycopy(x, newValueIndex , x, newValueIndex + 1, xTmp.length - newValueIndex);
    x[newValueIndex] = newValue;
    return x;
}

/**
 * Adds the specified int value to the array at the specified index.
 * @param xOrig The array to insert a value.
 * @param newValueIndex The index to add the value.
 * @param newValue The value to add.
 * @return The array with the added value.
 */
public static int[] insertValue( 
        int[] xOrig, 
        int      newValueIndex,
        int   newValue ) {
    
    int[] xTmp = xOrig;
    int[] x = new int[xTmp.length + 1];
    System.arraycopy(xTmp, 0, x, 0, xTmp.length);
    System.arraycopy(x, newValueIndex , x, newValueIndex + 1, xTmp.length - newValueIndex);
    x[newValueIndex] = newValue;
    return x;
}

/**
 * Gets the most recently used directory, or the user's home
 * directory if none is stored.
 */
public static File getRecentDirectory(){
    PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
    String recentDirectory = properties.getProperty("RecentDirectory");
    // With no stored recent directory, the user's home directory is used.
    if( recentDirectory == null ) {
        recentDirectory = System.getProperty("user.home");
    }
    return new File(recentDirectory);
}

}
