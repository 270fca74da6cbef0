/*
 * Provides a Swing panel for editing a calculator expression as free text, with twenty buttons
 * that insert characters at the caret. The constructor creates the components, gathers the buttons
 * into one array and routes each click to a single handler that picks its action by the button's
 * label. Labels come from a resource bundle, so the handler's string matches depend on those
 * bundle entries. An optional VariableProvider supplies names for the variable button, and callers
 * read or replace the whole expression through a getter and setter.
 */
package hec.rpt.client.calculator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class CalculatorEditorPanelImpl extends JPanel {

  /**
   * All twenty buttons in one array, filled by the constructor after initComponents so that each
   * slot holds a created button; it is package-private, so other classes in this package can reach
   * it.
   */
  JButton[] buttons;
  private JButton jButton1;
  private JButton jButton10;
  private JButton jButton11;
  private JButton jButton12;
  private JButton jButton13;
  private JButton jButton14;
  private JButton jButton15;
  private JButton jButton16;
  private JButton jButton17;
  private JButton jButton18;
  private JButton jButton19;
  private JButton jButton2;
  private JButton jButton3;
  private JButton jButton4;
  private JButton jButton5;
  private JButton jButton6;
  private JButton jButton7;
  private JButton jButton8;
  private JButton jButton9;
  private JPanel jPanel3;
  private JScrollPane jScrollPane1;
  /**
   * Holds the expression being edited; every button click rewrites its whole text and then
   * restores the caret.
   */
  private JTextArea mCalcTxtArea;
  /**
   * Inserts a variable name rather than a fixed character; its enabled state follows whether a
   * VariableProvider has been set.
   */
  private JButton mVariableButton;


  /**
   * Creates a new instance of CalculatorEditorPanelImpl
   */
  public CalculatorEditorPanelImpl() {
    // Must run before the array is built, because the button fields stay null until initComponents
    // creates them and the loop below would then fail on a null element.
    initComponents();
    buttons = new JButton[]{jButton1, jButton2, jButton3, jButton4, jButton5, jButton6, jButton7, jButton8, jButton9, jButton10, jButton11, jButton12, jButton13, jButton14,
            jButton15, jButton16, jButton17, jButton18, jButton19, mVariableButton};
    // Every button, the variable button included, gets the same handler, which tells them apart by
    // label text rather than by identity.
    for (JButton button : buttons) {
      button.addActionListener((e) -> {
        calculatorButtonClicked(e);
      });
    }
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    // Every component is created before any is configured or laid out, because the layout groups
    // further down refer to all of these fields.
    jPanel3 = new JPanel();
    jButton1 = new JButton();
    jButton2 = new JButton();
    jButton3 = new JButton();
    jButton4 = new JButton();
    jButton5 = new JButton();
    jButton6 = new JButton();
    jButton7 = new JButton();
    jButton8 = new JButton();
    jButton9 = new JButton();
    jButton10 = new JButton();
    jButton11 = new JButton();
    jButton12 = new JButton();
    jButton13 = new JButton();
    jButton14 = new JButton();
    jButton15 = new JButton();
    jButton16 = new JButton();
    jButton17 = new JButton();
    jButton18 = new JButton();
    jButton19 = new JButton();
    mVariableButton = new JButton();
    jScrollPane1 = new JScrollPane();
    mCalcTxtArea = new JTextArea();
    // Button labels and two tooltips are read from this bundle; getBundle and getString throw
    // MissingResourceException when the bundle or a key is absent, so the panel cannot be built
    // without them.
    ResourceBundle bundle = ResourceBundle.getBundle("hec/rpt/client/calculator/Bundle"); // NOI18N

    jButton1.setText(bundle.getString("CalculatorEditorPanelImpl.jButton1.text")); // NOI18N
    // Zero margins and a 25 by 25 preferred size make small square buttons that still fit a short
    // label; each button below repeats this setup.
    jButton1.setMargin(new Insets(0, 0, 0, 0));
    jButton1.setPreferredSize(new Dimension(25, 25));

    jButton2.setText(bundle.getString("CalculatorEditorPanelImpl.jButton2.text")); // NOI18N
    jButton2.setMargin(new Insets(0, 0, 0, 0));
    jButton2.setPreferredSize(new Dimension(25, 25));

    jButton3.setText(bundle.getString("CalculatorEditorPanelImpl.jButton3.text")); // NOI18N
    jButton3.setMargin(new Insets(0, 0, 0, 0));
    jButton3.setPreferredSize(new Dimension(25, 25));

    jButton4.setText(bundle.getString("CalculatorEditorPanelImpl.jButton4.text")); // NOI18N
    jButton4.setMargin(new Insets(0, 0, 0, 0));
    jButton4.setPreferredSize(new Dimension(25, 25));

    jButton5.setText(bundle.getString("CalculatorEditorPanelImpl.jButton5.text")); // NOI18N
    // Only this button and jButton10 carry a tooltip in addition to their label.
    jButton5.setToolTipText(bundle.getString("CalculatorEditorPanelImpl.jButton5.toolTipText")); // NOI18N
    jButton5.setMargin(new Insets(0, 0, 0, 0));
    jButton5.setPreferredSize(new Dimension(25, 25));

    jButton6.setText(bundle.getString("CalculatorEditorPanelImpl.jButton6.text")); // NOI18N
    jButton6.setMargin(new Insets(0, 0, 0, 0));
    jButton6.setPreferredSize(new Dimension(25, 25));

    jButton7.setText(bundle.getString("CalculatorEditorPanelImpl.jButton7.text")); // NOI18N
    jButton7.setMargin(new Insets(0, 0, 0, 0));
    jButton7.setPreferredSize(new Dimension(25, 25));

    jButton8.setText(bundle.getString("CalculatorEditorPanelImpl.jButton8.text")); // NOI18N
    jButton8.setMargin(new Insets(0, 0, 0, 0));
    jButton8.setPreferredSize(new Dimension(25, 25));

    jButton9.setText(bundle.getString("CalculatorEditorPanelImpl.jButton9.text")); // NOI18N
    jButton9.setMargin(new Insets(0, 0, 0, 0));
    jButton9.setPreferredSize(new Dimension(25, 25));

    jButton10.setText(bundle.getString("CalculatorEditorPanelImpl.jButton10.text")); // NOI18N
    jButton10.setToolTipText(bundle.getString("CalculatorEditorPanelImpl.jButton10.toolTipText")); // NOI18N
    jButton10.setMargin(new Insets(0, 0, 0, 0));
    jButton10.setPreferredSize(new Dimension(25, 25));

    jButton11.setText(bundle.getString("CalculatorEditorPanelImpl.jButton11.text")); // NOI18N
    jButton11.setMargin(new Insets(0, 0, 0, 0));
    jButton11.setPreferredSize(new Dimension(25, 25));

    jButton12.setText(bundle.getString("CalculatorEditorPanelImpl.jButton12.text")); // NOI18N
    jButton12.setMargin(new Insets(0, 0, 0, 0));
    jButton12.setPreferredSize(new Dimension(25, 25));

    jButton13.setText(bundle.getString("CalculatorEditorPanelImpl.jButton13.text")); // NOI18N
    jButton13.setMargin(new Insets(0, 0, 0, 0));
    jButton13.setPreferredSize(new Dimension(25, 25));

    jButton14.setText(bundle.getString("CalculatorEditorPanelImpl.jButton14.text")); // NOI18N
    jButton14.setMargin(new Insets(0, 0, 0, 0));
    jButton14.setPreferredSize(new Dimension(25, 25));

    jButton15.setText(bundle.getString("CalculatorEditorPanelImpl.jButton15.text")); // NOI18N
    jButton15.setMargin(new Insets(0, 0, 0, 0));
    jButton15.setPreferredSize(new Dimension(25, 25));

    jButton16.setText(bundle.getString("CalculatorEditorPanelImpl.jButton16.text")); // NOI18N
    jButton16.setMargin(new Insets(0, 0, 0, 0));
    jButton16.setPreferredSize(new Dimension(25, 25));

    jButton17.setText(bundle.getString("CalculatorEditorPanelImpl.jButton17.text")); // NOI18N
    jButton17.setMargin(new Insets(0, 0, 0, 0));
    jButton17.setPreferredSize(new Dimension(25, 25));

    jButton18.setText(bundle.getString("CalculatorEditorPanelImpl.jButton18.text")); // NOI18N
    jButton18.setMargin(new Insets(0, 0, 0, 0));
    jButton18.setPreferredSize(new Dimension(25, 25));

    jButton19.setText(bundle.getString("CalculatorEditorPanelImpl.jButton19.text")); // NOI18N
    jButton19.setMargin(new Insets(0, 0, 0, 0));
    jButton19.setPreferredSize(new Dimension(25, 25));

    // The variable button alone uses a smaller 10 point font; style 0 is Font.PLAIN.
    mVariableButton.setFont(new Font("Tahoma", 0, 10)); // NOI18N
    mVariableButton.setText(bundle.getString("CalculatorEditorPanelImpl.mVariableButton.text")); // NOI18N
    mVariableButton.setMargin(new Insets(0, 0, 0, 0));
    mVariableButton.setPreferredSize(new Dimension(25, 25));

    // Lays the buttons out as four rows of five, each row a sequential group inside one parallel
    // group; the first row places jButton4 before jButton3, so screen order differs from field
    // numbering. The trailing container gap may grow without limit, so extra width lands to the
    // right of the grid.
    GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
      jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel3Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(jPanel3Layout.createSequentialGroup()
            .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGroup(jPanel3Layout.createSequentialGroup()
            .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGroup(jPanel3Layout.createSequentialGroup()
            .addComponent(jButton11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGroup(jPanel3Layout.createSequentialGroup()
            .addComponent(jButton16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton18, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButton19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(mVariableButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically each row is a parallel group whose buttons are held at 29 pixels, taller than
    // their 25 pixel preferred height; mVariableButton alone may stretch, so it fills whatever
    // height its row gets.
    jPanel3Layout.setVerticalGroup(
      jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jButton15, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton14, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton11, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton12, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton13, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(mVariableButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jButton19, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton16, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton17, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
          .addComponent(jButton18, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );

    // Twenty columns and five rows only set the text area's preferred size; the scroll pane shows
    // the rest once the expression grows longer.
    mCalcTxtArea.setColumns(20);
    mCalcTxtArea.setRows(5);
    jScrollPane1.setViewportView(mCalcTxtArea);

    // The outer layout places the scrollable text area on the left and the button grid on the
    // right.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The scroll pane's minimum is its default, its preferred width 248 pixels and its maximum
    // unbounded, so it takes all extra width while the grid stays at its preferred size.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
    // The inner parallel group is created non-resizable (false) and trailing-aligned, so the text
    // area, offset 11 pixels from the top, ends level with the bottom of the button grid, and any
    // extra height goes to the trailing gap.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
          .addGroup(layout.createSequentialGroup()
            .addGap(11, 11, 11)
            .addComponent(jScrollPane1))
          .addComponent(jPanel3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }

  /**
   * Handle button clicks
   */
  private void calculatorButtonClicked(ActionEvent e) {
    int pos;
    String txt;

    // The cast holds because this handler is registered only on the buttons in the array.
    JButton btn = (JButton) e.getSource();

    // Each branch calls equals on the constant, so a label that matches none of them makes the
    // click do nothing.
    if ("0".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      // The character is spliced in at the caret; getCaretPosition lies between 0 and the text
      // length, so both substrings are valid. For text "12+" with the caret at 2, pressing 5 gives
      // "125+". Selected text is left in place, not replaced.
      txt = txt.substring(0, pos) + "0" + txt.substring(pos, txt.length());
      // setText replaces the whole document, which can move the caret, so the position has to be
      // set again afterwards.
      mCalcTxtArea.setText(txt);

      // Placing the caret just after the new character lets repeated clicks build the text left to
      // right; in the example above it moves from 2 to 3.
      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("1".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "1" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);

    } else if ("2".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "2" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("3".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "3" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);

    } else if ("4".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "4" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("5".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "5" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);

    } else if ("6".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "6" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("7".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();
      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "7" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);

    } else if ("8".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "8" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("9".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "9" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("+".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "+" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("-".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "-" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("*".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "*" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("/".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "/" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("^".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "^" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("(".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "(" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if (")".equals(btn.getText())) {

      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + ")" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if (".".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "." + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("+/-".equals(btn.getText())) {
      // This label inserts a single minus sign at the caret, exactly as the "-" branch does.
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret

      txt = txt.substring(0, pos) + "-" + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      mCalcTxtArea.setCaretPosition(pos + 1);
    } else if ("VAR".equals(btn.getText())) {
      txt = mCalcTxtArea.getText();

      pos = mCalcTxtArea.getCaretPosition(); // start position of caret
      // Collections.EMPTY_LIST is the raw-typed constant, hence the unchecked suppression; a null
      // provider is treated like one that has no variables.
      @SuppressWarnings("unchecked")
      List<String> list = mVariableProvider != null ? mVariableProvider.getVariableList() : Collections.EMPTY_LIST;
      // Only the first variable is ever inserted; with no provider or an empty list the variable
      // is the empty string, so the text is unchanged and the caret stays put. The provider must
      // not return null, since isEmpty is called on the result.
      String variable = !list.isEmpty() ? list.get(0) : "";

      txt = txt.substring(0, pos) + variable + txt.substring(pos, txt.length());
      mCalcTxtArea.setText(txt);

      // The caret advances by the inserted length; inserting "flow" at position 3 leaves it at 7.
      mCalcTxtArea.setCaretPosition(pos + variable.length());
    }
  }

  /**
   * Null until setVariableProvider is called; it is read on every click of the variable button, so
   * a new provider takes effect at once.
   */
  VariableProvider mVariableProvider = null;

  public void setVariableProvider(VariableProvider provider) {
    mVariableProvider = provider;
    // The button starts enabled because initComponents never disables it; from here on it is
    // enabled exactly when a non-null provider is given, and passing null disables it.
    mVariableButton.setEnabled(provider != null);
  }

  /**
   * Supplies names for the variable button; only the first element of the returned list is ever
   * used.
   */
  public interface VariableProvider {

    List<String> getVariableList();
  }

  /**
   * Returns the text area's current contents as they stand, with no parsing or checking.
   */
  public String getCalcuatorFunction() {
    return mCalcTxtArea.getText();
  }

  public void setCalculatorFunction(String function) {
    // A null function clears the editor to an empty expression rather than being passed to
    // setText.
    if (function == null) {
      mCalcTxtArea.setText("");
      return;
    }
    mCalcTxtArea.setText(function);
  }

  private static class EmptyVariableProvider implements VariableProvider {

    @Override
    public List<String> getVariableList() {
      return new  ArrayList<>();
    }

  }

}
