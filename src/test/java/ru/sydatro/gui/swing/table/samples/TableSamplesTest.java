/*
 * Runs the table samples. The first test builds a TestPanel around a SourceTableModel loaded from
 * a resource. It copies every source row into the Work table and checks that the Sorted and
 * Filtered views follow Work as rows are added and removed. The second test runs JDBCTableCreator
 * against an in-memory H2 database started from a classpath script and reads back the file it
 * writes. The file holds a serialized SourceTableModel despite its extension.
 */
package ru.sydatro.gui.swing.table.samples;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class TableSamplesTest {

    static final String DATA = "ru/sydatro/gui/swing/table/samples/data/source_data.gif";

    @Test
    public void rowsCopiedIntoWorkShowInSortedAndFilteredViews() throws Exception {
        SourceTableModel src = SourceTableModel.load(DATA);
        TestPanel p = new TestPanel(src);
        // The panel's children are reached by position: source, work, sorted, then a panel holding
        // the filtered table and its pattern field.
        TablePanel source = (TablePanel) p.getComponent(0);
        TablePanel work = (TablePanel) p.getComponent(1);
        TablePanel sorted = (TablePanel) p.getComponent(2);
        JPanel fp = (JPanel) p.getComponent(3);
        TablePanel filtered = (TablePanel) fp.getComponent(0);
        JTextField pattern = (JTextField) fp.getComponent(1);

        // The pattern is set before copying, so the Filtered view selects from the rows as they
        // arrive.
        pattern.setText("Зерно");
        source.table.selectAll();
        source.expAction.actionPerformed(null);
        // The copy is awaited for at most 100 × 50 ms = 5 s, until Work holds as many rows as the
        // source.
        for (int i = 0; i < 100 && p.work.getRowCount() < src.getRowCount(); i++)
            Thread.sleep(50);
        assertEquals(src.getRowCount(), work.table.getRowCount());
        assertEquals(src.getRowCount(), sorted.table.getRowCount());
        assertEquals(1, filtered.table.getRowCount());
        ru.sydatro.gui.swing.table.TableComponentsTest.clickHeader(sorted.table, 10);
        // The first column holds space-padded strings, so ascending order is by text: "-1    "
        // comes first and "-9    " last.
        assertEquals("-1    ", sorted.table.getValueAt(0, 0));
        assertEquals("-9    ", sorted.table.getValueAt(src.getRowCount() - 1, 0));

        // deleting a filtered-out row, then the visible one
        work.table.setRowSelectionInterval(0, 0);
        // Row 0 of Work is not the row matching the pattern, since Filtered still shows one row
        // afterwards.
        work.removeAction.actionPerformed(null);
        assertEquals(1, filtered.table.getRowCount());
        assertEquals(src.getRowCount() - 1, sorted.table.getRowCount());
        // deleting the row selected in Filtered: that row, and only it, leaves Work
        filtered.table.setRowSelectionInterval(0, 0);
        filtered.removeAction.actionPerformed(null);
        assertEquals(0, filtered.table.getRowCount());
        // Removing from the Filtered view takes out exactly one row of Work, two fewer than the
        // source in all.
        assertEquals(src.getRowCount() - 2, work.table.getRowCount());
        pattern.setText("");
        // An empty pattern shows every remaining Work row.
        assertEquals(src.getRowCount() - 2, filtered.table.getRowCount());
    }

    @Test
    public void jdbcTableCreatorDumpLoadsBack() throws Exception {
        File dir = Files.createTempDirectory("okdp").toFile();
        // An in-memory H2 database in Oracle mode, created and filled by the script at connect
        // time.
        System.setProperty(JDBCTableCreator.class.getName() + ".CONNECT_STRING",
            "jdbc:h2:mem:okdp;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:ru/sydatro/gui/swing/table/samples/okdp.sql'");
        // The directory is passed with a trailing separator; the check below expects
        // source_data.gif inside it.
        JDBCTableCreator.main(new String[] { dir.getPath() + File.separator });
        File f = new File(dir, "source_data.gif");
        SourceTableModel t;
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(f))) {
            t = (SourceTableModel) in.readObject();
        }
        assertEquals(12, t.getRowCount());
        assertEquals("ID", t.getColumnName(0));
        assertEquals("Зерно", t.getValueAt(2, 2));
    }
}
