/*
 * A thumbnail plot action bound to a plot; triggering it has no effect.
 */
package hec.rpt.client.action;

import hec.rpt.client.ThumbnailPlot;

import java.awt.event.ActionEvent;

public class ChooseSystemAndStatesAction extends ThumbPlotAction
{

   public ChooseSystemAndStatesAction(ThumbnailPlot plot)
   {
      super(plot);
   }

   public void actionPerformed(ActionEvent e)
   {
   }

}
