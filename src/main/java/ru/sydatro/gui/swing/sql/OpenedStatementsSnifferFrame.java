/*
 * Provides a window, usable as an environment plugin, that shows the opened-statements panel and a
 * File menu with a Save action. The constructor creates the sniffer, builds the panel around it,
 * then sizes, centers and shows the frame at once. Saving writes the sniffer's full text dump of
 * opened statements, grouped by connection alias, to a file the user chooses.
 */
package ru.sydatro.gui.swing.sql;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.env.ApplicationEnvironment;
import ru.sydatro.gui.Utils;
import ru.sydatro.gui.swing.io.ExampleFileFilter;
import ru.sydatro.util.FileMng;

public class OpenedStatementsSnifferFrame extends JFrame implements ApplicationEnvironment.Plugin {

    private final OpenedStatementsSniffer openedStatementsSniffer;


    public OpenedStatementsSnifferFrame() {
        super("Исполняемые приложением SQL-выражения.");
        this.openedStatementsSniffer = OpenedStatementsSniffer.createOpenedStatementsSniffer();
        OpenedStatementsSnifferPanel sp = new OpenedStatementsSnifferPanel(openedStatementsSniffer);
        getContentPane().add(sp, BorderLayout.CENTER);

        Action saveAction = new AbstractAction("Сохранить") {
            public void actionPerformed(ActionEvent evt) {
                save2File();
            }
        };
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb );
        JMenu fileMenu = new JMenu("Файл");
        mb.add(fileMenu );
        fileMenu.add(saveAction);

        setSize(730, 520);
        Utils.centerWindowOverDesktop(this);
        setVisible(true);
    }


    /**
     * Runs on the event thread from the Save menu item. It shows a save dialog, normalizes the
     * extension, asks before overwriting, and only then builds and writes the dump.
     */
    private void save2File() {
        ApplicationEnvironment.getCreatedApplicationEnvironment();
        // The chooser opens in the process's working directory.
        String applDir = System.getProperty("user.dir");
        JFileChooser fc = new JFileChooser( applDir );
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setDialogTitle("Сохранение SQL-выражений в файл.");
        fc.setFileHidingEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The filter only narrows what the dialog lists; the extension itself is enforced by the
        // path check below.
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("sqls");
        filter.setDescription("сохранённые SQL-выражения");
        fc.setFileFilter(filter);

        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            String fullPath = f.getAbsolutePath();
            // ".sqls" is appended only when the path contains ".sqls" nowhere, e.g. "dump" becomes
            // "dump.sqls"; overwriting a file that exists after that needs the user's confirmation.
            if( fullPath.indexOf(".sqls") < 0 ) {
                f = new File(fullPath += ".sqls");
            }
            if( f.exists() ) {
                int confirmResult = JOptionPane
                        .showConfirmDialog(this, "Перезаписать существующий файл \"" + f + "\"", "Внимание!" , JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if( confirmResult != JOptionPane.YES_OPTION ) {
                    return;
                }
            }

            // The dump is built only after any overwrite was confirmed and goes to fullPath, which
            // already carries the appended extension.
            String statementsText = openedStatementsSniffer.getAllStatementsAsString();
            try {
                FileMng.writeString2File(statementsText, fullPath,  false);
            } catch (IOException ex) {
                // A write failure is rethrown unchecked, with the target file named in the
                // message.
                throw new UnexpectedNestedException(this, "Проблема во время сохранения SQL-выражений в файле \"" + f + '\"', ex);
            }
        }
    }

}
