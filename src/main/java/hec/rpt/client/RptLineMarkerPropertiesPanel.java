package hec.rpt.client;

import hec.gfx2d.G2dMarkerPropertiesPanel;

/**
 * The line style tab of a marker: line and fill controls of the base marker panel. The marker's
 * position and label are edited on the other parts of EditAxisMarkerPropertyPanel.
 */
public class RptLineMarkerPropertiesPanel extends G2dMarkerPropertiesPanel {
}
