/*
 * Opens a report frame with the all-system report for the current project, packed and centred on
 * the main frame; with no project it does nothing.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.ReportFrame;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;

public class AllSystemReportAction extends ProjectAction
{
    public AllSystemReportAction() {
        super(null);
        putValue(NAME, "Summary");
    }
    public void actionPerformed(ActionEvent e) 
    {
        Project proj = getProject();
        if (proj == null) return;

        // The anonymous subclass fixes the report type at 0.
        ReportFrame rf = new ReportFrame() {
            @Override
			protected int getReportType() { return 0; }
        };

        rf.buildAllSystemReport(proj);
        rf.pack();
        rf.setLocationRelativeTo(PulsinatorFrame.getFrame());
        rf.setVisible(true);
    }

}
