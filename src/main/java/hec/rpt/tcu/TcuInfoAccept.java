/*
 * Names the RTF resource getTcuInfo loads for TCU_ACCEPT.
 */
package hec.rpt.tcu;

public class TcuInfoAccept extends TcuInfo
{

	public TcuInfoAccept()
	{
		super();
	}
	protected String getTcuFilename()
	{
		return "hec/rpt/tcu/TermsAndConditions_Accept.rtf";
	}
}
