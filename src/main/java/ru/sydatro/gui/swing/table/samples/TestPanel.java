/*
 * Demo panel that lays out four tables in a 2x2 grid: the given source model, an initially empty
 * work model with the same columns, a sorted view of work, and a filtered view of work whose
 * pattern comes from a text field. Export on the source panel copies the selected rows into work
 * on a background thread. Insert and remove on the other three panels change the work model
 * directly. All four tables share the column widths read from source.
 */
package ru.sydatro.gui.swing.table.samples;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.gui.swing.table.flt.FilteredTableModelAdapter;
import ru.sydatro.gui.swing.table.flt.SimpleStringFilter;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableColumnHeaderRenderer;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableModelAdapter;

public class TestPanel extends JPanel {
  protected final EdiTableModel source;
  protected final EdiTableModel work;

  public TestPanel(EdiTableModel source) {
    super(new GridLayout(2, 2, 5, 5));
    this.source = source;
    int colCount = source.getColumnCount();
    // Widths are read from source once and reused for all four tables.
    int []colsWidth = new int[colCount];
    for(int i = 0; i < colCount; i++)
      colsWidth[i] = source.getPreferredColumnWidth(i);
    SampleTable st = new SampleTable(source, colsWidth);
    TablePanel tp = new TablePanel(st, "Source", JToolBar.HORIZONTAL) {
      protected boolean isActionNeeds(Action a) {return true;}
      protected void addActionPreformed() {insRow(TestPanel.this.source);}
      protected void removeActionPreformed(Set sel) {delRow(TestPanel.this.source, sel, this);}
      // Copies the selected source rows into work, pausing 50 ms between rows.
      protected void expActionPreformed(Set sel) {TestPanel.this.copyRows(sel, 50);}
    };
    add(tp);

    // Gets the column names of source but none of its rows, so it starts empty.
    work = new SourceTableModel(source, "Work", colsWidth);
    st = new SampleTable(work, colsWidth);
    tp = new TablePanel(st, "Work", JToolBar.VERTICAL) {
      // The work panel shows only insert and remove.
      protected boolean isActionNeeds(Action a) {return a != expAction;}
      protected void addActionPreformed() {insRow(TestPanel.this.work);}
      protected void removeActionPreformed(Set sel) {delRow(TestPanel.this.work, sel, this);}
      protected void expActionPreformed(Set sel) {}
    };
    add(tp);

    // Sorting adapter over work; its panel shows only insert, which appends to work itself.
    SimpleSorTableModelAdapter stma = new SimpleSorTableModelAdapter(work);
    st = new SampleTable(stma, colsWidth);
    st.getTableHeader().setDefaultRenderer(new SimpleSorTableColumnHeaderRenderer());
    tp = new TablePanel(st, "Sorted", JToolBar.VERTICAL) {
      protected boolean isActionNeeds(Action a) {return a == insertAction;}
      protected void addActionPreformed() {insRow(TestPanel.this.work);}
      protected void removeActionPreformed(Set sel) {}
      protected void expActionPreformed(Set sel) {}
    };
    add(tp);

    final SimpleStringFilter ref = new SimpleStringFilter();
    // Filter adapter over work that uses ref as its filter; the pattern field changes ref later.
    final FilteredTableModelAdapter ftma = new FilteredTableModelAdapter(work, ref);
    st = new SampleTable(ftma, colsWidth);
    JPanel p = new JPanel(new BorderLayout(5, 5));
    tp = new TablePanel(st, "Filtered", JToolBar.VERTICAL) {
      protected boolean isActionNeeds(Action a) {return a != expAction;}
      protected void addActionPreformed() {insRow(TestPanel.this.work);}
      // Selected indices are rows of the filtered view, so each is mapped to its row in work
      // before deleting; for example, view row 0 may be work row 7.
      protected void removeActionPreformed(Set sel) {
        Set rows = new TreeSet();
        for(Iterator it = sel.iterator(); it.hasNext(); )
          rows.add(new Integer(ftma.getWrappedModelRowIndex(((Integer)(it.next())).intValue())));
        delRow(TestPanel.this.work, rows, this);
      }
      protected void expActionPreformed(Set sel) {}
    };
    p.add(tp, BorderLayout.CENTER);
    final JTextField pattField = new JTextField();
    pattField.setBorder(BorderFactory.createTitledBorder("filter pattern"));
    pattField.getDocument().addDocumentListener(
      new DocumentListener() {
        // Runs on every document change. An empty field sets a null substring and any other text
        // sets itself; errors from the filter are only printed.
        private void set() {
          String s = pattField.getText();
          try {
            if (s.length() != 0)
              ref.setSubStr(s);
            else
              ref.setSubStr(null);
          } catch(Exception ex) {
            System.out.println("ERROR!:" + ex);
          }
        }
        public void changedUpdate(DocumentEvent e) {set();}
        public void insertUpdate(DocumentEvent e) {set();}
        public void removeUpdate(DocumentEvent e) {set();}
      }
    );
    p.add(pattField, BorderLayout.SOUTH);
    add(p);
    setPreferredSize(new Dimension(1000, 750));
  }

  /**
   * Appends a row of nulls at the end, with one cell per column.
   */
  private static void insRow(EdiTableModel model) {
    String []erow=(new String[model.getColumnCount()]);
    Arrays.fill(erow, null);
    model.insertRow(model.getRowCount(), erow);
  }

  private static void delRow(EdiTableModel model, Set rows, TablePanel tp) {
    // Copying into a TreeSet sorts the indices, whatever order the given set uses.
    TreeSet ts = new TreeSet(rows);
    // rows go in ascending order, each removal shifts the following indices by one
    int rd = 0;
    // E.g. rows {2, 5, 6} remove indices 2, 4 and 4, which are the original rows 2, 5 and 6.
    for(Iterator it = ts.iterator(); it.hasNext(); )
      model.removeRow(((Integer)(it.next())).intValue() - (rd++));
    // Refreshes the panel's selection and its action states after the removal.
    tp.getActualSelection();
  }

  /**
   * Copies on a separate thread so the window stays responsive while it pauses between rows. Each
   * row is read from source and added to work on the event thread, like the user's own changes.
   */
  private synchronized void copyRows(final Set rows, final int delay) {
    new Thread(
      new Runnable() {
        public void run() {
          for(Iterator it = rows.iterator(); it.hasNext(); ) {
            final int curRow = ((Integer)(it.next())).intValue();
            try {
              // invokeAndWait holds this thread until the row is added, and only then does it
              // pause before the next row.
              SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                  int colCount = TestPanel.this.source.getColumnCount();
                  Object[] row = new Object[colCount];
                  for(int i = 0; i < colCount; i++)
                    row[i] = TestPanel.this.source.getValueAt(curRow, i);
                  TestPanel.this.work.insertRow(TestPanel.this.work.getRowCount(), row);
                }
              });
            } catch(Exception ex) {
              // A failure ends this thread and leaves the remaining rows uncopied.
              throw new UnexpectedNestedException(this, "copyRows", ex);
            }
            if (delay > 0)
              try {
                Thread.currentThread().sleep(delay);
              } catch(InterruptedException ex) {}
          }
        }
      },
      "copyRows thread"
    ).start();
  }
}
