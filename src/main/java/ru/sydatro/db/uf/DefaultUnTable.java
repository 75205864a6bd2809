package ru.sydatro.db.uf;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DefaultUnTable extends AbstractUnTable{
    
    protected final UnTableColumn[] columns;
    protected final int[] pkColumnsIndices;
    /**
     * The getters return the internal arrays themselves.
     */
    private UnRelRef[] impRefs; // can be changed in removeAbsentRefs(); method
    private UnRelRef[] expRefs;
    
    protected DefaultUnTable(String name, String desc, UnTableColumn[] columns, int[] pkColumnsIndices,
            UnRelRef[] impRefs, UnRelRef[] expRefs) {
        super(name, desc);
        this.columns = columns;
        this.pkColumnsIndices = pkColumnsIndices;
        this.impRefs = impRefs;
        this.expRefs = expRefs;
    }
    
    public UnTableColumn[] getColumns() {
        return columns;
    }
    
    public int[] getPKColumnsIndices() {
        return pkColumnsIndices;
    }
    
    public UnRelRef[] getImportedRefs() {
        return impRefs;
    }
    
    public UnRelRef[] getExportedRefs() {
        return expRefs;
    }
    
    /**
     * Removes all references from importedRefs array, which points to columns with indices out of this.columns bounds
     * (it need for {@link DeterministicCompositeUnTableFactory} class).
     * @throws SQLException
     */
    void removeAbsentRefs() throws SQLException {
        ArrayList l = new ArrayList(Arrays.asList(impRefs));
        Iterator refIt = l.iterator();
        while (refIt.hasNext()) {
            UnRelRef impRef = (UnRelRef) refIt.next();
            // obtain an columns indices
            int[] fkColInds = impRef.getFKColumnsIndices();
            // check on out of bounds
            boolean remove = false;
            for (int ci = 0; ci < fkColInds.length; ci++) {
                // A column index at or beyond columns.length means that column was dropped when
                // the tables were merged.
                if (fkColInds[ci] >= columns.length) {
                    // always delete this ref
                    remove = true;
                    break;
                }
            }
            if (remove) {
                refIt.remove();
            }
        }
        // The array is replaced only if something was removed, so an unchanged table keeps the
        // same array instance.
        if (l.size() != impRefs.length) {
            impRefs = (UnRelRef[]) l.toArray(UnRelRef.EMPTY_ARRAY);
        }
    }
    
}
