/*
 * Holds the title, text and mime type of a TCU document. getTcuInfo picks a subclass by type and
 * asks it for a resource path. It reads that resource through the system class loader line by line
 * into the text, choosing the mime type from the file extension. TCU_READ and TCU_ACCEPT are both
 * 1, and TCU_UNDREAD and TCU_ABOUT are both 0.
 */
package hec.rpt.tcu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TcuInfo
{
	public static final int TCU_READ = 1;
	public static final int TCU_UNDREAD = 0;
	public static final int TCU_ABOUT = 0;
	public static final int TCU_ACCEPT = 1;
	
	private String _title;
	private String _text;
	private String _mimeType;
	
	public TcuInfo()
	{
		
	}
	public void setTitle(String title)
	{
		_title = title;
	}
	public String getTitle()
	{
		return _title;
	}
	public void setText(String text)
	{
		_text = text;
	}
	public void setMimeType(String mimeType)
	{
		_mimeType = mimeType;
	}
	public String getText()
	{
		return _text;
	}
	public String getMimeType()
	{
		return _mimeType;
	}
	public static TcuInfo getTcuInfo(int type)
	{
		TcuInfo info = null;
		// type must be TCU_ABOUT or TCU_ACCEPT; any other value leaves info null before setTitle.
		if(type == TCU_ABOUT)
		{
		   info = new TcuInfoAbout();	
		}
		else if(type == TCU_ACCEPT)
		{
		   info = new TcuInfoAccept();
		}
		
		info.setTitle("Terms and Conditions for Use (TCU)");
		String filename = info.getTcuFilename();
		StringBuffer buffer = new StringBuffer(1024);
		boolean parseFile = true;
		if(filename != null)
		{
			// Returns null when the resource is not found, and the text then stays empty.
			InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(filename);
			// The extension sets the mime type: ".rtf" gives text/rtf, ".html" or ".htm" gives
			// text/html, anything else text/plain.
			if(filename.endsWith(".rtf"))
			{
				info.setMimeType("text/rtf");
				parseFile = true;
			}
			else if(filename.endsWith(".html") || filename.endsWith(".htm"))
			{
				info.setMimeType("text/html");
			}
			else
			{
				info.setMimeType("text/plain");
			}
			if(is != null && parseFile)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line;
				Object[] args = new Object[]{};
				try
				{
				  while((line = reader.readLine()) != null)
				  {
					buffer.append(line);
					// readLine strips line terminators, so each line is rejoined with "\n".
					buffer.append("\n");
				  }
				}
				catch(IOException e)
				{
					System.out.println("getTcuInfo:IOException "+e);
					e.printStackTrace();
				}
				finally
				{
					try
					{
						// Closes the reader whether or not reading failed.
						reader.close();	
					}
					catch(IOException e)
					{}
				}
			}
			info.setText(buffer.toString());
		}
		else
		{
			info.setMimeType("text/plain");
			String tcu = "your terms and conditions here";
			info.setText(tcu);
		}
		return info;
	}

	/**
	 * Subclasses override this to name the resource getTcuInfo loads.
	 */
	protected String getTcuFilename()
	{
		return "";
	}
}
