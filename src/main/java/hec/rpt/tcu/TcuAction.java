/*
 * Shows the about-version TCU text in a modal TcuDialog, whose constructor displays it and blocks
 * until closed.
 */
package hec.rpt.tcu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class TcuAction extends AbstractAction
{
	JFrame _parent = null;
	
	public TcuAction()
	{
		super("View Terms and Conditions for Use");
	}
	public void setParent(JFrame parent)
	{
	  _parent = parent;
	}
	public void actionPerformed(ActionEvent e)
	{
		TcuInfo info = TcuInfo.getTcuInfo(TcuInfo.TCU_ABOUT);
		TcuDialog dlg = new TcuDialog(_parent,info);
	}
}
