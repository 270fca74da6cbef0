/*
 * Backs a two-column Year/State table with one row per year over a continuous range, so the user
 * can assign a state name to each year. setData fills it from a states table whose columns 0 to 2
 * hold a name, a years string and a description, widening the range to cover every year any state
 * lists. isCellEditable allows edits only to the State column inside the enabled year range.
 * commitData turns the per-year choices back into State objects with comma-separated years.
 * _yearList and _stateList stay parallel, index for index.
 */
package hec.rpt.client;

import hec.rpt.model.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;

/**
 *
 * Table model For YearStatePanel
 *
 */
public class YearStateTableModel extends AbstractRmaTableModel {

  /**
   * Inclusive range of years whose State cell may be edited. setData sets it, and
   * trimToPeriodOfRecord leaves it unchanged.
   */
  int _minYearEnabled;
  int _maxYearEnabled;

  List<Object> _stateList; // will be list of Strings
  List<Integer> _yearList; // will be list of Integers
  /**
   * Maps each state name to its description. setData fills it and commitData reads it; a null
   * description is stored as an empty string.
   */
  Map  _stateDescriptions;

  public YearStateTableModel () {
    _stateList = new ArrayList<>();
    _yearList = new ArrayList<>();
    _stateDescriptions = new HashMap();
    m_columnNames = new String[]{"Year", "State"};

  }

  @Override
  public int getRowCount () {
    return _yearList.size();
  }

  /**
   * Rebuilds the rows. Invalid bounds become sentinels, so the first loop adds no years. Each
   * state row with a non-empty name and non-null years adds its parsed years, and a year claimed
   * by two states goes to the later row. Rows run from the lower of the enabled minimum and
   * smallest year to the higher of the enabled maximum and largest year. For example, bounds 2000
   * to 2002 plus a state year of 1998 give rows 1998 to 2002, with 1998 not editable.
   */
  public void setData (TableModel stateTableModel, int minWaterYear, int maxWaterYear) {

    int tempMinYear = Integer.MAX_VALUE;
    int tempMaxYear = Integer.MIN_VALUE;
    if(RMAConst.isValidValue(minWaterYear))
      tempMinYear = minWaterYear;
    if(RMAConst.isValidValue(maxWaterYear))
      tempMaxYear = maxWaterYear;

    SortedSet<Integer> yearSet = new TreeSet<>();

    for (int i = tempMinYear; i <= tempMaxYear; i++) {
      yearSet.add(i);
    }

    Map<Integer,String> yearToStateMap = new HashMap<>();

    State filter = new State();
    try {
      for (int i = 0; i < stateTableModel.getRowCount(); i++) {
        Object obj = stateTableModel.getValueAt(i, 0);
        if (obj == null || obj.toString().length() == 0) {
          continue;
        }
        Object years = stateTableModel.getValueAt(i, 1);
        if (years == null) {
          continue;
        }
        Object desc = stateTableModel.getValueAt(i, 2);

        _stateDescriptions.put(obj.toString(), desc != null ? desc : "");

        filter.setYears(years.toString());
        int[] yrs = filter.getYears();
        for (int z = 0; z < yrs.length; z++) {
          yearSet.add(yrs[z]);
          yearToStateMap.put(yrs[z], obj.toString());
        }

      }
      // A missing bound falls back to the smallest or largest year found. With no years at all, it
      // keeps its sentinel and no rows are made.
      _minYearEnabled = tempMinYear != Integer.MAX_VALUE || yearSet.isEmpty() ? tempMinYear : yearSet.first();
      _maxYearEnabled = tempMaxYear != Integer.MIN_VALUE || yearSet.isEmpty() ? tempMaxYear : yearSet.last();

      _stateList.clear();
      _yearList.clear();

      if (!yearSet.isEmpty()) {
        for (int i = Math.min(_minYearEnabled, yearSet.first()); i <= Math.max(_maxYearEnabled, yearSet.last()); i++) {
          _yearList.add(Integer.valueOf(i));
          String state = yearToStateMap.get(i);
          _stateList.add(state != null ? state : "");
        }
      }

    } finally {
      // Listeners are notified even when reading the source model throws.
      fireTableDataChanged();
    }
  }

  //make only State editable
  @Override
  public boolean isCellEditable (int row, int col) {

    if (col == 0) {
      return false;
    }

    int year = _yearList.get(row);
    return (_minYearEnabled <= year && year <= _maxYearEnabled);

  }

  @Override
  public Object getValueAt (int row, int col) {
    if (col < 0 || col >= this.getColumnCount()) {
      return null;
    }
    if (row < 0 || row >= this.getRowCount()) {
      return null;
    }
    switch (col) {
      case 0:
        return _yearList.get(row).toString();

      case 1:
        return _stateList.get(row);
    }
    return null;
  }

  @Override
  public void setValueAt (Object value, int row, int col) {
    if(col < 1 || col >= getColumnCount()){  // only state column is editable
      return;
    }
    if (row < 0 || row >= getRowCount()) {
      return;
    }
    switch (col) {
      case 1:
        // Any object is stored as given; commitData later uses its toString.
        _stateList.set(row, value);
        break;
    }

  }

  /** iterate over _stateList and makes a list of states with their comma delimited years 
   * @return a list of all states with their comma delimited years.
   */
  public List commitData () {
    // iterate over _stateList and makes a list of states with their comma delimited years 

    int numRows = getRowCount();

    // Groups years by state name and skips rows with a null or empty state. Rows are in ascending
    // year order, so each state's years come out ascending. For example, 2000 A, 2001 B, 2002 A
    // gives A as 2000,2002 and B as 2001.
    Map stateMap = new HashMap();

    for (int i = 0; i < numRows; i++) {

      Object stateObj =  _stateList.get(i);
      if(stateObj != null && stateObj.toString().length() != 0) {
        String stateName = stateObj.toString();
        StringBuffer st = (StringBuffer) stateMap.get(stateName);
        if (st == null) {
          st = new StringBuffer();
          stateMap.put(stateName, st);
        }
        if (st.length() != 0) {
          st.append(",");
        }
        st.append(Integer.toString(_yearList.get(i)));
      }

    }

    Set keys =  stateMap.keySet();
    Iterator iter = keys.iterator();
    // The returned list follows HashMap key order, which is unspecified, not the row order.
    List stateList = new ArrayList();

    while(iter.hasNext()){
      Object  stateName = iter.next();

      StringBuffer strBuf = (StringBuffer)stateMap.get(stateName);
      State st = new State();
      st.setName(stateName.toString());
      Object desc = _stateDescriptions.get(stateName.toString());
      // A description is set only for names seen in setData; names typed in by hand get none.
      if(desc != null)
        st.setDescription(desc.toString());
      st.setYears(strBuf.toString());
      stateList.add(st);
    }

    return stateList;

  }

  /**
   * Removes every row whose year lies outside minYear to maxYear inclusive, then notifies
   * listeners once.
   */
  public void trimToPeriodOfRecord (int minYear, int maxYear) {

    // keep track of rows to remove from state table
    int rowCount = getRowCount();
    List<Integer> rowsToRemove = new ArrayList<>();
    for (int row = 0; row < rowCount; row++) {
      int year =_yearList.get(row);
      if (year < minYear || year > maxYear) {
        rowsToRemove.add(row);
      }
    }

    // remove rows from states table and _stateList
    for (int i = rowsToRemove.size() - 1; i >= 0; --i) {
      // Indexes are removed from last to first so earlier indexes stay valid. row is an int, so
      // List.remove removes by position, not by value.
      int row = rowsToRemove.get(i);
      _yearList.remove(row);
      _stateList.remove(row);
    }
    fireTableDataChanged();

  }


}
