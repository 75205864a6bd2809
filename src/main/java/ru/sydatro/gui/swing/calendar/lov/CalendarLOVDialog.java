/*
 * Dialog wrapping a CalendarLOV, shown through the LOVDialog base's showLOV; showAndGetSelection
 * returns the parsed field date, or null unless showLOV returns 1.
 */
package ru.sydatro.gui.swing.calendar.lov;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.sydatro.gui.swing.lov.LOVDialog;

/**
 * Dialog showing a {@link CalendarLOV} for date selection.
 */

public class CalendarLOVDialog extends LOVDialog {
    public CalendarLOVDialog(Component parent, String title, boolean modal) {
      this(new CalendarLOV(), parent, title, modal);
    }

    public CalendarLOVDialog(CalendarLOV calendarLOV, Component parent, String title, boolean modal) {
        super(calendarLOV, parent, title, modal);
        // pack sizes the dialog to its content's preferred size before it is first shown.
        pack();
    }

    /**
     * Both constructors here hand a CalendarLOV to super, which keeps this cast valid.
     */
    public CalendarLOV getCalendarLOV() { return (CalendarLOV)loVis; }

    public Date showAndGetSelection() {
      CalendarLOV calLOV = getCalendarLOV();
      // 1 means the selection was approved
      return showLOV() == 1
              ? (Date)calLOV.getCurrentSelection()
              : null;
    }

    /**
     * Demo that presets a date parsed without a time part, shows the dialog modally and prints the
     * result, which is null unless showLOV returns 1 and the field text parses.
     */
    public static void main(String[] args) throws Exception {
      CalendarLOVDialog d = new CalendarLOVDialog(null, "Дилог КАЛЕНДАРЬ", true);
      Date date = new SimpleDateFormat ("dd/MM/yyyy").parse("29/02/1972");
      System.out.println("date=" + date);
      d.getCalendarLOV().setSelectedDate(date);
      System.out.println("результат=" + d.showAndGetSelection());
    }

}
