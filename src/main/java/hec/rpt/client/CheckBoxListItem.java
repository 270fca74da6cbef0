/*
 * Generic holder pairing a list object with a checked state and two volume-tracking flags, which
 * CheckBoxCellRenderer reads. Equality and hashing use only the wrapped object, so two holders for
 * the same object are equal whatever their flags.
 */
package hec.rpt.client;

import java.util.Objects;

public class CheckBoxListItem<T> {

    T _checkBoxItem = null;
    boolean _selected = false;
    boolean _volTrk = false;
    boolean _volTrkVisible = true;
    
    public CheckBoxListItem(boolean selected, T item) {
        _selected = selected;
        _checkBoxItem = item;
    }

    public T getCheckBoxItem() {
        return _checkBoxItem;
    }
    
    public void setCheckBoxItem(T item) {
        _checkBoxItem = item;
    }

    public boolean isSelected() {
        return _selected;
    }
    
    public void setSelected(boolean b) {
        _selected = b;
    }

    public boolean isVolTrk() {
        return _volTrk;
    }
    
    public void setVolTrk(boolean b) {
        _volTrk = b;
    }
    
    
    public void setVolTrkVisible(boolean b) {
        _volTrkVisible = b;
    }
    
    public boolean isVolTrkVisible() {
        return _volTrkVisible;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash is 17 × 3 plus the wrapped object's hash, for example 51 + h, and 51 for a null
        // item. Flags are left out so the hash stays consistent with equals.
        hash = 17 * hash + Objects.hashCode(this._checkBoxItem);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes makes a subclass instance never equal a plain CheckBoxListItem.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CheckBoxListItem<?> other = (CheckBoxListItem<?>) obj;
        return Objects.equals(this._checkBoxItem, other._checkBoxItem);
    }
  
}
