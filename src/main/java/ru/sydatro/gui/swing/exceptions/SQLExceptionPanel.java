/*
 * Shows a SQLException's vendor error code and SQL state side by side in a top row, with its
 * localized message in a scrollable titled text area below.
 */
package ru.sydatro.gui.swing.exceptions;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.sydatro.gui.Utils;

class SQLExceptionPanel extends JPanel {

    public SQLExceptionPanel(SQLException sqlEx) {
        super(new BorderLayout());

        final JPanel northPanel = new JPanel(new GridLayout(1, 2));
        // The int error code becomes text through String.valueOf. The SQL state is shown as
        // returned and may be null.
        Utils.createLabeledField("код ошибки", northPanel, true, 2).setText(String.valueOf(sqlEx.getErrorCode()));
        Utils.createLabeledField("sql state", northPanel, true, 2).setText(sqlEx.getSQLState());

        add(northPanel, BorderLayout.NORTH);

        final JTextArea mess = new JTextArea(sqlEx.getLocalizedMessage());
        mess.setBorder(BorderFactory.createTitledBorder("сообщение"));
        add(new JScrollPane(mess), BorderLayout.CENTER);

    }

}
