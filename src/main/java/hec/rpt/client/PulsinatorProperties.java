/*
 * Holds the application's settings in one Properties instance, read from and written to
 * rpt.properties under the user's home directory. Keys are either fixed strings or MessageFormat
 * patterns whose {0} the caller fills with a prefix. getPulsinatorProperties creates the instance
 * on first use, and its constructor reads the file through the overridden load. That load also
 * rebuilds an ordered recent-file list from keys carrying an integer index. store writes only the
 * key/value table, so a recent-file entry reaches the file only if it is also set as a property.
 */
package hec.rpt.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import rma.util.RMAIO;

public class PulsinatorProperties extends Properties
{
	public static final String YES = "YES";
	public static final String NO = "NO";

	public static final String ENGLISH = "English";
	public static final String METRIC = "Metric";

	/**
	 * load expects these keys to start with this text followed by an integer index, for example
	 * RecentFile0.
	 */
	public static final String RECENT_FILE = "RecentFile";
	public static final String STATE_DIALOG_XLOC = "StateDialogXLocation";
	public static final String STATE_DIALOG_YLOC = "StateDialogYLocation";
	public static final String STATE_DIALOG_WIDTH = "StateDialogWidth";
	public static final String STATE_DIALOG_HEIGHT = "StateDialogHeight";
	public static final String STATE_DIALOG_STATE_COL_WIDTH = "StateDialogStateColWidth";
	public static final String STATE_DIALOG_YEAR_COL_WIDTH = "StateDialogYearColWidth";
	public static final String STATE_DIALOG_DESC_COL_WIDTH = "StateDialogDescColWidth";
	public static final String STATE_DIALOG_DIVIDER_LOG = "StateDialogDividerLocation";

	
	// General
	public static final String RECENT_DIRECTORY = "RecentDirectory";
	public static final String DISPLAY_UNITS = "DisplayUnits";
	
	// Main Dialog
	public static final String MAIN_DIALOG_XLOC = "MainWindow.position.x";
	public static final String MAIN_DIALOG_YLOC = "MainWindow.position.y";
	public static final String MAIN_DIALOG_WIDTH = "MainWindow.size.width";
	public static final String MAIN_DIALOG_HEIGHT = "MainWindow.size.height";
	public static final String MAIN_DIALOG_SLIDER_POS = "MainWindow.slider.position";
	
	// Marker Dialog
	public static final String MARKER_DIALOG_XLOC = "MarkerWindow.position.x";
	public static final String MARKER_DIALOG_YLOC = "MarkerWindow.position.y";
	public static final String MARKER_DIALOG_WIDTH = "MarkerWindow.size.width";
	public static final String MARKER_DIALOG_HEIGHT = "MarkerWindow.size.height";
	
	//Import Flow Dialog
	public static final String IMPORT_FLOW_DIALOG_XLOC = "ImportFlowWindow.position.x";
	public static final String IMPORT_FLOW_DIALOG_YLOC = "ImportFlowWindow.position.y";
	public static final String IMPORT_FLOW_DIALOG_WIDTH = "ImportFlowWindow.size.width";
	public static final String IMPORT_FLOW_DIALOG_HEIGHT = "ImportFlowWindow.size.height";
	
	//Import System Dialog
	public static final String IMPORT_SYSTEM_DIALOG_XLOC = "ImportSystemWindow.position.x";
	public static final String IMPORT_SYSTEM_DIALOG_YLOC = "ImportSystemWindow.position.y";
	public static final String IMPORT_SYSTEM_DIALOG_WIDTH = "ImportSystemWindow.size.width";
	public static final String IMPORT_SYSTEM_DIALOG_HEIGHT = "ImportSystemWindow.size.height";
		
	
	
	// Main Dialog Baseflow Table Columns
	public static final String BASEFLOW_TABLE_DATE_COL_WIDTH = "MainWindow.baseflow.date.width";
	public static final String BASEFLOW_TABLE_FLOW_COL_WIDTH = "MainWindow.baseflow.flow.width";
	public static final String BASEFLOW_TABLE_DESC_COL_WIDTH = "MainWindow.baseflow.desc.width";
	
	// Main Dialog Pulseflow Table Columns
	public static final String PULSEFLOW_TABLE_DATE_COL_WIDTH = "MainWindow.pulseflow.date.width";
	public static final String PULSEFLOW_TABLE_DURATION_COL_WIDTH = "MainWindow.pulseflow.duration.width";
	public static final String PULSEFLOW_TABLE_PEAK_COL_WIDTH = "MainWindow.pulseflow.peak.width";
	public static final String PULSEFLOW_TABLE_DOP_COL_WIDTH = "MainWindow.pulseflow.dop.width";
	
	//Year Table Dialog
	public static final String YEAR_STATE_DIALOG_XLOC = "YearStateWindow.position.x";
	public static final String YEAR_STATE_DIALOG_YLOC = "YearStateWindow.position.y";
	public static final String YEAR_STATE_DIALOG_WIDTH = "YearStateWindow.size.width";
	public static final String YEAR_STATE_DIALOG_HEIGHT = "YearStateWindow.size.height";
	public static final String YEAR_STATE_DIALOG_YEAR_COL = "YearStateWindow.yeartable.year.width";
	public static final String YEAR_STATE_DIALOG_STATE_COL = "YearStateWindow.yeartable.state.width";
	
	
	// PlotControlPanel
	public static final String PLOT_CONTROL_PANEL_THUMB_SLIDER_POS = "PlotControlPanel.thumbslider.position";
	public static final String PLOT_CONTROL_PANEL_MAIN_SLIDER_POS = "PlotControlPanel.mainslider.position";
	
	// dynamic		
	public static final MessageFormat REPORT_SAVE_AS_DIRECTORY = new MessageFormat("{0}.Report.RecentDirectory");
	public static final MessageFormat PROJECT_UNIT_SYSTEM = new MessageFormat("{0}.Display.UnitSystem");
	public static final MessageFormat PLOT_FLOW_COMPONENT_NAME = new MessageFormat("{0}.FlowComponent.Plot.Name");
	public static final MessageFormat PLOT_FLOW_COMPONENT_WINDOW = new MessageFormat("{0}.FlowComponent.Plot.Window");
	public static final MessageFormat PLOT_FLOW_RECOMMENDATIONS = new MessageFormat("{0}.FlowComponent.Plot.Recomendation");
	public static final MessageFormat PLOT_FLOW_BANDING = new MessageFormat("{0}.FlowComponent.Plot.Banding");
	public static final MessageFormat AUTO_PLOT_FLOW_COMPONENT_NAME = new MessageFormat("{0}.FlowComponent.Plot.Name.Auto");
	public static final MessageFormat THUMBNAIL_PLOT_FLOW_COMPONENT_NAME = new MessageFormat("{0}.Thumbnail.FlowComponent.Plot.Name");
	public static final MessageFormat THUMBNAIL_PLOT_FLOW_COMPONENT_WINDOW = new MessageFormat("{0}.Thumbnail.FlowComponent.Plot.Window");
	public static final MessageFormat THUMBNAIL_PLOT_FLOW_RECOMMENDATIONS = new MessageFormat("{0}.Thumbnail.FlowComponent.Plot.Recomendation");
	public static final MessageFormat THUMBNAIL_PLOT_FLOW_BANDING = new MessageFormat("{0}.Thumbnail.FlowComponent.Plot.Banding");
	public static final MessageFormat THUMBNAIL_AUTO_PLOT_FLOW_COMPONENT_NAME = new MessageFormat("{0}.Thumbnail.FlowComponent.Plot.Name.Auto");
	
	// last used project state, system, flow component, and min/max
	public static final MessageFormat PROJECT_SELECTED_STATE = new MessageFormat("{0}.state.name");
	public static final MessageFormat PROJECT_SELECTED_FLOWCOMP = new MessageFormat("{0}.flowcomponent.name");
	public static final MessageFormat PROJECT_SELECTED_SYSTEM = new MessageFormat("{0}.system.name");
	public static final MessageFormat PROJECT_SELECTED_THUMBNAIL = new MessageFormat("{0}.thumbnailplot");
	public static final MessageFormat PROJECT_SELECTED_XAXIS_MIN = new MessageFormat("{0}.mainplot.axis.xmin");
	public static final MessageFormat PROJECT_SELECTED_XAXIS_MAX = new MessageFormat("{0}.mainplot.axis.xmax");	
	public static final MessageFormat PROJECT_SELECTED_YAXIS_MIN = new MessageFormat("{0}.mainplot.axis.ymin");		
	public static final MessageFormat PROJECT_SELECTED_YAXIS_MAX = new MessageFormat("{0}.mainplot.axis.ymax");		
	
	public static final MessageFormat ACTIVE_VOLTRK = new MessageFormat("{0}.VolumeTracking.Active");	
	
	/** 
	 * Instance of PulsinatorProperties
	 */
	private static PulsinatorProperties _properties;
	
	/**
	 * Must be a list so it is ordered.
	 */
	private List _recentFileList = new ArrayList(); 
	
	/**
	 * Joined to the settings directory by getPropertiesFilePath.
	 */
	private static final String FILE_NAME = "rpt.properties";
	
	/**
	 *Constructor
	 */
	private PulsinatorProperties()
	{	
		// Any failure, including a missing file on first run, only prints its message, leaving the
		// properties empty and the recent-file list holding whatever load had added before the
		// failure.
		String fileName = getPropertiesFilePath();
				
		try
        {
	        FileInputStream in = new FileInputStream(fileName);
	        // The finally block closes the stream even when load throws.
	        try
	        {
	        	load(in);
	        }
	        finally
	        {
	        	in.close();
	        }
        }
        catch (Exception e)
        {
	       System.out.println(e.getMessage());
        }
		
	}	
	
	/**
	 * Returns the full path to the properties file in the current user home directory
	 * 
	 * @return String
	 */
	private String getPropertiesFilePath()
	{
		// The base is user.home. When RMAIO reports OS type 0 or 1, Application Data/hec/HEC-RPT
		// is appended to it. The directory is created if absent and the returned path ends in
		// rpt.properties.
		String userDirectory = System.getProperty("user.home");
		
		if(RMAIO.getOSType() == 1 || RMAIO.getOSType() == 0)
		{
			//C:{user.home}/Application Data/hec/HEC-RPT
			userDirectory = userDirectory + File.separator + "Application Data" + File.separator + "hec" + File.separator + "HEC-RPT";
		}
				
		File file = new File(userDirectory);
		
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		userDirectory = userDirectory + File.separator + FILE_NAME;
		
		return userDirectory;		
	}
	
	/**
	 * Get singleton of PulsinatorProperties
	 * 
	 * @return PulsinatorProperties
	 */
	public static PulsinatorProperties getPulsinatorProperties()
	{
		// Because only one instance is built, the file is read once and every caller shares the
		// same values.
		if(_properties == null)
		{
			_properties = new PulsinatorProperties();
		}
		
		return _properties;
	}
		
	/**
	 * Overriding load method so we can set the recent file list
	 */
	@Override
	public synchronized void load(InputStream inStream) throws IOException
	{			
		// The parent load runs first so that the key scan below sees the newly read entries.
		super.load(inStream);
		
		Enumeration propNames = propertyNames();
		
		if(propNames == null)
		{
			return;
		}
		
		while(propNames.hasMoreElements())
		{
			Object key = propNames.nextElement();
			
			if(key == null)
				continue;
			
			Object value = getProperty(key.toString());
			
			// The index is the text after the first ten characters: RecentFile3 gives 3, the list
			// is padded with nulls to size 4, and slot 3 gets the file. A non-integer suffix makes
			// parseInt throw out of load; when load is called from the constructor, that exception
			// is caught there and printed. The list only grows, so a second load overwrites
			// matching slots and keeps the rest.
			if(key.toString().contains(RECENT_FILE) && value != null)
			{
				int index = Integer.parseInt(key.toString().substring(RECENT_FILE.length()));
				File f = new File(value.toString());
				
				while(index >= _recentFileList.size())
				{
					_recentFileList.add(null);
				}
				
				_recentFileList.set(index, f);
			}
		}
	}
	
	public void store()
	{
		// Writes the table with an empty comment, through the inherited two-argument store.
		String fileName = getPropertiesFilePath();
		
		try
        {
	        FileOutputStream out = new FileOutputStream(fileName);
	        try
	        {
	        	store(out,"");
	        }
	        finally
	        {
	        	out.close();
	        }
        }
		catch (FileNotFoundException e)
        {
			// When opening fails with FileNotFoundException, the file is created and the write is
			// tried once more; any failure on that retry is dropped without a message, while other
			// exceptions are printed.
			File f = new File(fileName);
			
			try
            {
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(fileName);
				try
				{
					store(out,"");
				}
				finally
				{
					out.close();
				}
            }
            catch (Exception e1)
            {
	            //ignore
            }
        }
        catch (Exception e)
        {
	        System.out.println(e.getMessage());
        }
	}
	
	/**
	 * @return the _recentFileList
	 */
	public List getRecentFileList()
	{
		// Returns the live list, so changes made by a caller affect this object's list directly.
		return _recentFileList;
	}
	
}
