/*
 * Date picker that keeps a JCalendar and a text field in sync in both directions and exposes the
 * field's text, parsed with dateFormat, as the selection. Typing in the field moves the calendar
 * when the text parses, and picking in the calendar rewrites the field. Both paths go through
 * selDateChanged, which fires a LOV selection change each time, while recLock stops the update one
 * side causes on the other from echoing back. An empty or unparseable field means no date, which
 * counts as a selection only when nullDateAllowed is set.
 */
package ru.sydatro.gui.swing.calendar.lov;

import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.sydatro.gui.swing.lov.AbstractLOVComponent;
import ru.sydatro.util.FileMng;

/**
 * List-of-values component for picking a date with a calendar
 * or by typing it into a text field.
 */
public class CalendarLOV extends AbstractLOVComponent {
    /**
     * Shared by every instance built without an explicit format.
     */
    public static final DateFormat  DEFAULT_DATE_FORMAT
        = new SimpleDateFormat  ("dd/MM/yyyy HH:mm:ss");

    private static final ImageIcon  CLEAR_DATE_ICON
        = FileMng.getImageFromClassPath("ru/sydatro/gui/swing/calendar/lov/Delete16.gif");

    protected final JCalendar       cal;

    protected final JTextField      selDateField;

    protected Calendar              calendar;

    protected JButton               clearDateButton;

    protected final DateFormat      dateFormat;

    protected boolean               nullDateAllowed;

    /**
     * Set while selDateChanged runs, so the field or calendar change it makes does not re-enter
     * it.
     */
    private boolean                 recLock;

    public CalendarLOV()                     { this(true); }
    public CalendarLOV(boolean nullDateAllowed) { this(DEFAULT_DATE_FORMAT, nullDateAllowed); }
    public CalendarLOV(DateFormat newDateFormat, boolean nullDateAllowed) {
      dateFormat = newDateFormat;
      this.nullDateAllowed = nullDateAllowed;

      selDateField = new JTextField(12);
      selDateField.setHorizontalAlignment(JTextField.CENTER);

      cal = new JCalendar();

      calendar = Calendar.getInstance();
      cal.setCalendar(calendar);
      // The field is filled before the document listener is attached, so construction fires no
      // selection change.
      selDateField.setText(dateFormat.format(calendar.getTime()));

      selDateField.getDocument().addDocumentListener(
        new DocumentListener() {
          private void set(){ selDateChanged(true); }
          public void changedUpdate(DocumentEvent e){ set(); }
          public void insertUpdate (DocumentEvent e){ set(); }
          public void removeUpdate (DocumentEvent e){ set(); }
        }
      );

      clearDateButton = new JButton("", CLEAR_DATE_ICON);
      clearDateButton.setToolTipText("Выбрать пустую дату");
      clearDateButton.addActionListener(
            new ActionListener(
            ) {
                public void actionPerformed(ActionEvent evt) {
                    // Clearing the text goes through the document listener, which leaves the
                    // calendar as it is and reports a null selection.
                    selDateField.setText("");
                }
            }
        );

      PropertyChangeListener pcl = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
           // JCalendar fires a calendar property change when its calendar is set, whether by the
           // user or by setCalendarDate.
           if (evt.getPropertyName().equals("calendar"))
             selDateChanged(false);
          }
      };

      cal.addPropertyChangeListener(pcl);
    }

    public DateFormat getDateFormat() { return dateFormat; }

    protected void selDateChanged(boolean byField) {
      if (recLock) return;
      recLock = true;

      // A field that doesn't parse leaves the calendar unchanged, but listeners are still
      // notified.
      if (byField){
        Date newDate = parseFieldDate();
        if (newDate!=null) setCalendarDate(newDate);
      } else {
        Date newDate = getCalendarDate();
        if (newDate!=null) setFieldDate(newDate);
      }

      fireLOVSelectionChanged();

      recLock = false;
    }

    /**
     * Each call builds new panels around the same calendar, field and button; since a Swing
     * component has only one parent, a second call moves them into the new panel.
     */
    public JComponent getVisualComponent() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(cal, BorderLayout.CENTER);

        JPanel selDatePanel = new JPanel(new BorderLayout());

        JPanel selDateFieldPanel = new JPanel(new BorderLayout());

        selDateFieldPanel.add(
            new JLabel("Выбранная дата: ", JLabel.RIGHT),
            BorderLayout.WEST
        );

        selDateFieldPanel.add(selDateField, BorderLayout.CENTER);

        selDatePanel.add(selDateFieldPanel, BorderLayout.CENTER);
        selDatePanel.add(clearDateButton, BorderLayout.EAST);

        mainPanel.add(selDatePanel, BorderLayout.SOUTH);

        return mainPanel;
    }

    private Date parseFieldDate() {
      String currSelDate = selDateField.getText().trim();
      // Parse failures are swallowed and reported as null, the same as an empty field.
      if (currSelDate.equals("")) return null;
      try {
        return(dateFormat.parse(currSelDate));
      } catch (Exception ex){}
      return null;
    }

    private Date getCalendarDate(){ return cal.getCalendar().getTime(); }

    private void setFieldDate(Date d){ selDateField.setText(d!=null ? dateFormat.format(d) : ""); }
    private void setCalendarDate(Date d){
      if (d!=null){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        cal.setCalendar(c);
      }
    }

    /**
     * The field, not the calendar, is the source of the selection.
     */
    public Object getCurrentSelection() { return parseFieldDate(); }

    public Date getSelectedDate() {
        return (Date)getCurrentSelection();
    }

    public void setSelectedDate(Date date) {
        // Only the field is set; its document listener then moves the calendar when the date is
        // not null.
        setFieldDate(date);
    }

    public boolean isSelectionExists() {
        // True for a parsable date; for empty or unparseable text the answer is nullDateAllowed.
        return getCurrentSelection()!=null ? true : nullDateAllowed;
    }

    /**
     * Whatever vis is, the calendar is re-synced from the field text.
     */
    public void notifyVisible(boolean vis) { selDateChanged(true); }
}
