/*
 * One sentence: an action named for the about entry that opens a modal AboutDialog, packed and
 * centred over the frame given at construction.
 */
package hec.rpt.client;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AboutAction extends AbstractAction
{

  Frame _parent = null;
  public AboutAction(Frame parent)
  {
    super("About HEC-RPT");
    _parent = parent;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    AboutDialog ad = new AboutDialog(_parent, "", true);
    ad.pack();
    ad.setLocationRelativeTo(_parent);
    ad.setVisible(true);     
  }

}
