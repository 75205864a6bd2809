/*
 * Builds each table from two factories, merging them when both return one. Columns keep the
 * primary's order, and references are the primary's plus any extra secondary ones. The merged
 * table is cached before its references are rebuilt, because recodeRefs resolves both ends through
 * getUnTable and can reach the table being merged. knownRefs makes all merged tables share one
 * reference object per name. Merge failures go to the ExceptionHandler, and its return value
 * becomes the result.
 */
package ru.sydatro.db.uf;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.util.text.PrimArray2String;

/**
 * Merges table descriptions of a primary and a secondary {@link UnTableFactory}.
 */
public class DeterministicCompositeUnTableFactory extends AbstractUnTableFactory {
    
    protected final UnTableFactory primary;
    protected final UnTableFactory secondary;
    protected final ExceptionHandler exh;
    
    protected final Map knownRefs;
    
    public DeterministicCompositeUnTableFactory(PredefinedConnection conn, UnTableFactory primary, 
            UnTableFactory secondary, ExceptionHandler exh) {
        super(conn);
        this.primary = primary;
        this.secondary = secondary;
        this.exh = exh;
        knownRefs = new HashMap();
    }
    
    protected final UnTable loadUnTable(String unTableName) throws SQLException {
        UnTable pt = primary.getUnTable(unTableName);
        UnTable st = null;
        // Only the secondary lookup is guarded. If it fails, the handler is called with st still
        // null; a failure in the primary lookup propagates.
        try {
            st = secondary.getUnTable(unTableName);
        } catch (Exception ex) {
            st = exh.processMergeException(pt, st, new UnexpectedNestedException(
                    this, "Проблема с нахождением вторичного описания таблицы " + unTableName, ex));
        }
        // If exactly one table is non-null it is returned unmerged, two nulls give null, and only
        // a pair of tables is merged.
        return (pt == null) ^ (st == null) ? (pt == null ? st : pt) :
            (pt == null ? null : mergeTables(pt, st));
    }
    
    protected UnTable mergeTables(UnTable pt, UnTable st) throws SQLException {
        UnTableColumn[] ptc = pt.getColumns();
        UnTableColumn[] stc = st.getColumns();
        // Primary columns past cCount are dropped. For example, with 5 primary and 4 secondary
        // columns, the fifth primary column is lost.
        final int cCount = Math.min(ptc.length, stc.length);
        UnTableColumn[] finColumns = new UnTableColumn[cCount];
        // primary keys must be identical
        final int[] pkIndices = pt.getPKColumnsIndices();
        if (!Arrays.equals(pkIndices , st.getPKColumnsIndices())) {
            return exh.processMergeException(pt, st, new UnexpectedException(this, 
                    "Обнаружена неидентичность первичных ключей в таблицах: " + pt + " и " + st 
                    + ", значения их:" 
                    + " primaryPKIndices=" + PrimArray2String.toString(pkIndices) 
                    + ", secondaryPKIndices=" + PrimArray2String.toString(st.getPKColumnsIndices()) 
                    + " Возможно у таблицы физически отсутствует первичный ключ."));
        }
        // merge imported and exported refs
        final UnRelRef[] impRefs = preMergeRefs(pt.getImportedRefs(), st.getImportedRefs());
        final UnRelRef[] expRefs = preMergeRefs(pt.getExportedRefs(), st.getExportedRefs());
        // make ret table
        final DefaultUnTable ret = new DefaultUnTable(pt.getName(), pt.getDescription(), finColumns, pkIndices, 
                impRefs, expRefs);
        // This must come before recodeRefs. A reference back to this table calls getUnTable for
        // this name, which would start loadUnTable again if the table were not cached yet.
        super.putUnTable(ret); // put table into cache now
        // merge columns
        int stColShift = 0;
        for (int i = 0; i < cCount; i++) {
            // check for identical columns in primary and secondary tables
            if (i + stColShift >= stc.length || !ptc[i].equals(stc[i + stColShift])) {
                stColShift++;
                // Scans forward for an equal column. The shift never shrinks, so matching columns
                // must appear in the same order. Example: primary a,b,c against secondary a,x,b,c:
                // at i=1, b skips x and the shift becomes 1, then c is found at index 3.
                for (;i + stColShift < stc.length && !ptc[i].equals(stc[i + stColShift]); stColShift++);
                if (i + stColShift >= stc.length) {
                    return exh.processMergeException(pt, st, new UnexpectedException(this, 
                            "Для колонки " + ptc[i] + " первичной таблицы " + pt 
                            + " не обнаружено идентичной во вторичной!"));
                }
            }
            final int javaType;
            final String sqlName;
            // Name, description and new-value clause always come from the primary column. The type
            // pair comes from it too when isTypeSpecified holds, otherwise from the matched
            // secondary column.
            if (UnTableColumn.Utils.isTypeSpecified(ptc[i])) {
                javaType = ptc[i].getJavaSQLType();
                sqlName = ptc[i].getSQLTypeName();
            } else {
                javaType = stc[i + stColShift].getJavaSQLType();
                sqlName = stc[i + stColShift].getSQLTypeName();
            }
            finColumns[i] = new DefaultUnTableColumn(ptc[i].getName(), ptc[i].getDescription(), ret, 
                    javaType, sqlName, ptc[i].getSpecialNewValueClause());
        }
        // point the merged refs at this factory's tables
        recodeRefs(impRefs);
        recodeRefs(expRefs);
        // remove absent refs if need
        ret.removeAbsentRefs();
        return ret;
    }
    
    protected void recodeRefs(UnRelRef[] refs) throws SQLException {
        for (int i = 0; i < refs.length; i++) {
            // A name already seen reuses the stored object. Otherwise a copy is built whose tables
            // are looked up through this factory, so both ends are merged tables.
            UnRelRef r = (UnRelRef) knownRefs.get(refs[i].getName());
            if (r == null) {
                r = refs[i];
                r = new DefaultUnRelRef(r.getDescription(), getUnTable(r.getPKUnTable().getName()), 
                        r.getPKColumnsIndices(), getUnTable(r.getFKUnTable().getName()), r.getFKColumnsIndices(), 
                        r.getNonStandartDetailSelect(), r.getNonStandartDetailDelete());                
                knownRefs.put(r.getName(), r);
            }
            // The array is written in place; these are the arrays stored in ret, so ret sees the
            // rebuilt references.
            refs[i] = r;
        }
    }
    
    /**
     * Returns primary refs followed by secondary refs which are absent in primary.
     */
    protected static UnRelRef[] preMergeRefs(UnRelRef[] pr, UnRelRef[] sr) {
        List prl = new ArrayList(Arrays.asList(pr));
        List srl = new ArrayList(Arrays.asList(sr));
        // removeAll uses the elements' equals, which for AbstractUnRelRef compares table and
        // column names, so a secondary ref equal to a primary one is dropped.
        srl.removeAll(prl);
        prl.addAll(srl);
        return (UnRelRef[]) prl.toArray(UnRelRef.EMPTY_ARRAY);
    }
    
    /**
     * Receives both tables, either possibly null, and the problem; the table it returns replaces
     * the result of the failed step.
     */
    public interface ExceptionHandler {
        UnTable processMergeException(UnTable pt, UnTable st, RuntimeException ex);
    }
}
