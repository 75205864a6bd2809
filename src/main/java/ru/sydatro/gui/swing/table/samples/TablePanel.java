/*
 * Abstract bordered panel that puts a JTable in a scroll pane next to a toolbar of insert, remove
 * and export actions. Subclasses choose which actions get buttons and supply what each one does;
 * the remove and export handlers receive the current selection. A selection listener enables
 * remove and export only while rows are selected, and each handler re-reads the selection before
 * it runs.
 */
package ru.sydatro.gui.swing.table.samples;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import ru.sydatro.gui.swing.event.SimpleListSelectionListener;
import ru.sydatro.util.FileMng;

public abstract class TablePanel extends JPanel {
  protected final JTable table;

  public static final ImageIcon INSERT_ICON = FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/samples/icons/Add24.gif");
  public static final ImageIcon REMOVE_ICON = FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/samples/icons/Remove24.gif");
  public static final ImageIcon EXP_ICON = FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/samples/icons/Exp24.gif");

  protected Action insertAction;
  protected Action removeAction;
  protected Action expAction;

  protected final JToolBar tb;
  private final SimpleListSelectionListener selListener;

  public TablePanel(JTable table, String dataName, int tbOrient) {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createTitledBorder(dataName));

    this.table = table;

    JPanel tabPanel = new JPanel(new BorderLayout(5, 5));
    tabPanel.add(new JScrollPane(table), BorderLayout.CENTER);

    tb = new JToolBar(tbOrient);
    // A horizontal toolbar goes below the table; any other orientation puts it on the left.
    add(tb, (tbOrient == JToolBar.HORIZONTAL ? BorderLayout.SOUTH : BorderLayout.WEST));

    // Must come after tb is created, since addAction adds buttons to it.
    createActions();

    add(tabPanel, BorderLayout.CENTER);

    table.getSelectionModel().addListSelectionListener(
      selListener = new SimpleListSelectionListener(true) {
        protected synchronized void processSelectionChanged(Set newSelection) {
          TablePanel.this.tuneActions(newSelection);
        }
      }
    );
  }

  /**
   * Insert is never touched here; remove and export need at least one selected row, so a selection
   * size of 0 disables both.
   */
  private void tuneActions(Set newSelection) {
    int ss = newSelection.size();
    removeAction.setEnabled(ss > 0);
    expAction.setEnabled(ss > 0);
  }

  /**
   * Re-reads the listener's selection and re-tunes the actions, so callers act on the current
   * selection rather than on the last event's.
   */
  protected Set getActualSelection() {
    Set newSelection = selListener.getSelection();
    tuneActions(newSelection);
    return newSelection;
  }


  /**
   * Decides which actions get a toolbar button; an action left out still exists and still follows
   * the selection.
   */
  protected abstract boolean isActionNeeds(Action a);

  private void addAction(Action a) {
    if (isActionNeeds(a)) {
      JButton b = tb.add(a);
      // The action's name doubles as the button's tooltip.
      b.setToolTipText(a.getValue(Action.NAME).toString());
    }
  }


  protected abstract void addActionPreformed();
  protected abstract void removeActionPreformed(Set sel);
  protected abstract void expActionPreformed(Set sel);

  private void createActions() {
    // The assignment happens inside the argument, so the field is already set when addAction asks
    // isActionNeeds about it; subclasses compare against these fields.
    addAction(insertAction = new AbstractAction("Добавить", INSERT_ICON) {
      public void actionPerformed(ActionEvent e) {
        addActionPreformed();
      }
    });
    insertAction.setEnabled(true);

    addAction(removeAction = new AbstractAction("Удалить", REMOVE_ICON) {
      public void actionPerformed(ActionEvent e) {
        Set sel = getActualSelection();
        // Checks again after refreshing the selection, so the handler is skipped when the
        // refreshed selection is empty.
        if (removeAction.isEnabled())
          removeActionPreformed(sel);
      }
    });
    removeAction.setEnabled(false);

    addAction(expAction = new AbstractAction("Внести", EXP_ICON) {
      public void actionPerformed(ActionEvent e) {
        Set sel = getActualSelection();
        if (expAction.isEnabled())
          expActionPreformed(sel);
      }
    });
    expAction.setEnabled(false);
  }

}
