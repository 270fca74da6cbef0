/*
 * Names the RTF resource getTcuInfo loads for TCU_ABOUT.
 */
package hec.rpt.tcu;

public class TcuInfoAbout extends TcuInfo
{

	public TcuInfoAbout()
	{
		super();
	}

	protected String getTcuFilename()
	{
		return "hec/rpt/tcu/TermsAndConditions_About.rtf";
	}
}
