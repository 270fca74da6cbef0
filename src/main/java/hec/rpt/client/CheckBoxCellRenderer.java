/*
 * Renders JList rows as one reused checkbox that is reconfigured on every call. For
 * CheckBoxListItem rows, the tick comes from the item's selected flag and the text from the
 * wrapped object. A StateTimeSeriesDataSet with a non-blank DSS link label shows that label
 * instead of its toString text. Rows flagged for volume tracking, with the flag visible, get a
 * trailing asterisk.
 */
package hec.rpt.client;

import hec.rpt.model.DSSLink;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

    Border noFocusBorder = null;

    public CheckBoxCellRenderer() {
        super();

        // The one-pixel empty border matches the focus border's inset, so text does not shift when
        // focus moves.
        noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        setOpaque(true);
        setBorder(noFocusBorder);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, // value to display
                                                  int index, // cell index
                                                  boolean isSelected, // is the cell selected
                                                  boolean cellHasFocus) // the list and the cell have the focus
    {
        setEnabled(list.isEnabled());
        setFont(list.getFont());

        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        boolean selected = false;
        Object obj = null;
        boolean volTrk = false;
        boolean volTrkVisible = true;

        // Unwrap the list item. Values that are not CheckBoxListItem keep their defaults and are
        // shown unticked with no asterisk.
        if (value instanceof CheckBoxListItem) {
            obj = value;
            volTrkVisible = ((CheckBoxListItem)obj).isVolTrkVisible();
            selected = ((CheckBoxListItem)obj).isSelected();
            volTrk = ((CheckBoxListItem)obj).isVolTrk();
            value = ((CheckBoxListItem)obj).getCheckBoxItem();
            
        }

        // activeVT is never changed, so only volTrkVisible and volTrk decide the asterisk.
        boolean activeVT = true;
        
        String label = value != null ? value.toString() : "";
        
        if (value instanceof StateTimeSeriesDataSet) {
            DSSLink dssLink = ((StateTimeSeriesDataSet) value).getDssLink();
            
            if (dssLink != null) {
                String dssLinkLabel = dssLink.getLabel();
                
                if (dssLinkLabel != null && !dssLinkLabel.isBlank()) {
                    label = dssLinkLabel;
                }
            }
        }
        
        // A null wrapped object gives an empty row, and otherwise a volume-tracked item reads, for
        // example, "Flow*".
        setText(value != null ? label +  ((volTrkVisible && activeVT && volTrk) ? "*" : "") : "");
        setSelected(selected);

        return this;
    }
}
