package hec.rpt.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import rma.swing.RmaColor;

/**
 * A fixed palette of eight trace colours, in the order they are added.
 */
public class MultiYearTraceColors {
    
    private static List m_colorList = new ArrayList();

    static {
        m_colorList.add(RmaColor.lightblue);
        m_colorList.add(RmaColor.purple);
        m_colorList.add(RmaColor.gray);
        m_colorList.add(RmaColor.black);
        m_colorList.add(RmaColor.darkgreen);
        m_colorList.add(RmaColor.red);
        m_colorList.add(RmaColor.orange);
        m_colorList.add(RmaColor.blue);
    }

    /**
     * Get number of colors in color table
     * 
     * @return number of colors in color table
     */
    public static int getNumColors() {
        return m_colorList.size();
    }

    /** 
     * Get color from color list; indexes past the end wrap around,
     * negative indexes use the first color.
     * 
     * @param index index of Color
     * 
     * @return Color for index
     */
    
     public static Color getColor(int index) {
        if (index < 0) {
            index = 0;
        } 
        // For example, index 10 gives 10 % 8 = 2, which is gray, and index -3 gives lightblue.
        if(index >= getNumColors()){
            index = index % getNumColors();
        }
        return (Color)m_colorList.get(index);
    }
}
