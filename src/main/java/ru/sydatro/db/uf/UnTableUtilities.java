/*
 * Builds SQL text and column-index arrays from UnTable metadata for tables that have primary keys
 * and foreign-key references (UnRelRef). getStandartStatements produces a fixed six-slot array of
 * per-table statements, addressed by the public *_STMT_IND constants; the other SQL builders
 * produce detail and by-column statements with "?" placeholders. The remaining helpers map between
 * column names, column positions and row values: they pull primary-key and foreign-key values out
 * of an UnRow's column array into UnRowPKey objects. Every method is static and stateless, reading
 * only what UnTable, UnRow and UnRelRef return.
 */
package ru.sydatro.db.uf;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import ru.sydatro.UnexpectedException;

public class UnTableUtilities {
    /**
     * Slot positions in the array returned by getStandartStatements; STMT_IND_QUA is the array
     * length.
     */
    public static final int SELECT_STMT_IND = 0;
    public static final int INSERT_STMT_IND = 1;
    public static final int UPDATE_STMT_IND = 2;
    public static final int DELETE_STMT_IND = 3;
    public static final int SELALL_STMT_IND = 4;
    public static final int DELALL_STMT_IND = 5;
    private static final int STMT_IND_QUA = 6;

    private UnTableUtilities() {}

    /**
     * Returns the positions of non-PK columns in ascending order; the array size assumes the PK
     * indices are distinct and lie within the column range.
     */
    public static int[] getNonPKColumnsIndices(UnTable unTable) {
        int columnsCount = unTable.getColumns().length;
        int[] ret = new int[columnsCount - unTable.getPKColumnsIndices().length];
        int curNonPKIndex = 0;
        for (int curColumnIndex = 0; curColumnIndex < columnsCount; curColumnIndex++) {
            if (!isColumnIndexInPK(unTable, curColumnIndex)) {
                ret[curNonPKIndex++] = curColumnIndex;
            }
        }
        return ret;
    }
    /**
     * Copies PK values in the order of getPKColumnsIndices, not in column order, so keys compare
     * consistently with those built by getRowFromPK's inverse.
     */
    public static UnRowPKey extractPK(UnRow unoRow, UnTable unTable) {
        int[] pki = unTable.getPKColumnsIndices();
        Object[] fieldsData = unoRow.getColumnsData();
        Object[] pkData = new Object[pki.length];
        for (int i = 0; i < pki.length; i++) pkData[i] = fieldsData[pki[i]];
        return new UnRowPKey(pkData);
    }
    public static boolean isColumnIndexInPK(UnTable unTable, int colIndex) {
        int[] pki = unTable.getPKColumnsIndices();
        for (int i = 0; i < pki.length; ++i) if (pki[i] == colIndex) return true;
        return false;
    }
    /**
     * Example for table T(ID, NAME) with PK ID and no special clause: SELALL "select ID, NAME from
     * T", INSERT "begin insert into T ( ID, NAME ) values ( ?,? ) returning ID  into ? ; end;",
     * UPDATE "update T set NAME=?  where ID=?", SELECT "select NAME from T where ID=?", DELETE
     * "delete from T where ID=?", DELALL "delete from T".
     */
    public static String[] getStandartStatements(UnTable unTable) {
        String[] ret = new String[STMT_IND_QUA];
        StringBuilder sb1 = new StringBuilder(255);
        StringBuilder sb2 = new StringBuilder(255);
        StringBuilder sb23 = new StringBuilder(20);
        StringBuilder sb3 = new StringBuilder(255);
        StringBuilder sb4 = new StringBuilder(255);
        String tableName = unTable.getName();
        sb2.append(" ) values ( "); sb23.append(" into "); sb3.append("update " + tableName + " set "); sb4.append("select ");
        UnTableColumn[] tabColumns = unTable.getColumns();
        int specValCounter = 0; // счетчик помеченных под триггер значений
        // When every column is in the PK there is no non-PK column to set or select, so UPDATE and
        // SELECT fall back to listing all columns.
        boolean allDataInPK = isAllDataInPK(unTable);
        for (int i = 0; i < tabColumns.length; i++) {
            if (i != 0) sb1.append(", ");
            String curColumnName = tabColumns[i].getName();
            sb1.append(curColumnName);
            boolean curColInPK = isColumnIndexInPK(unTable, i);
            if (curColInPK) {
                // A non-blank special clause is inlined as the PK's insert value instead of a
                // placeholder; the PK is still returned into a "?" bind variable through sb23.
                String specVal = tabColumns[i].getSpecialNewValueClause();
                if (specVal != null) {
                    specVal = specVal.trim();
                    if (specVal.length() > 0) sb2.append(specVal).append(","); // если все-таки там что-то написано
                    else sb2.append("?,");
                } else sb2.append("?,");
                sb23.append("?,");
            } else {
                sb2.append("?,");
            }
            // теперь в UPDATE
            if (! curColInPK || allDataInPK) {
                sb3.append(curColumnName).append("=?,");
                sb4.append(curColumnName).append(",");
            }
        }
        StringBuilder sb22 = new StringBuilder(32);
        sb22.append("returning ");
        int[] pkColInds = unTable.getPKColumnsIndices();
        for (int i = 0; i < pkColInds.length; i++) sb22.append(tabColumns[pkColInds[i]].getName()).append(',');
        // заменяем последнюю запятую пробелом
        sb2.setCharAt(sb2.length() - 1, ' ');
        sb22.setCharAt(sb22.length() - 1, ' ');
        sb23.setCharAt(sb23.length() - 1, ' ');
        sb3.setCharAt(sb3.length() - 1, ' ');
        sb4.setCharAt(sb4.length() - 1, ' ');
        ret[SELALL_STMT_IND] = "select " + sb1 + " from " + tableName;
        // Wrapped in a begin/end block so that "returning ... into ?" can hand generated PK values
        // back through bind parameters.
        ret[INSERT_STMT_IND] = "begin insert into " + tableName + " ( " + sb1 + sb2 + ") " + sb22 + sb23 + "; end;";
        ret[DELALL_STMT_IND] = "delete from " + tableName;
        String whereClause = getWhereClause(unTable);
        ret[DELETE_STMT_IND] = ret[DELALL_STMT_IND] + " " + whereClause;
        ret[UPDATE_STMT_IND] = sb3.append(" ").append(whereClause).toString();
        ret[SELECT_STMT_IND] = sb4.append("from ").append(tableName).append(" ").append(whereClause).toString();
        return ret;
    }
    /**
     * Joins "col=?" for each PK column with " and ", in PK index order, so bind values must follow
     * extractPK's order.
     */
    private static String getWhereClause(UnTable unTable) {
        UnTableColumn[] tabColumns = unTable.getColumns();
        int[] pki = unTable.getPKColumnsIndices();
        StringBuilder sb = new StringBuilder(30);
        sb.append("where ");
        for (int i = 0; i < pki.length; i++) {
            if (i != 0) sb.append(" and ");
            sb.append(tabColumns[pki[i]].getName()).append("=?");
        }
        return sb.toString();
    }

    /**
     * Returns one UnRowPKey per imported reference, in the order of getImportedRefs, holding this
     * row's FK column values; a table without imported refs gets the shared empty array.
     */
    public static UnRowPKey[] extractImportedKeys(UnRow dataRow, UnTable dataRowSrc) throws SQLException {
        UnRelRef[] impRefs = dataRowSrc.getImportedRefs();
        if (impRefs.length == 0) return UnRowPKey.EMPTY_ARRAY;
        UnRowPKey[] ret = new UnRowPKey[impRefs.length];
        Object[] data = dataRow.getColumnsData();
        for (int cRefInd = 0; cRefInd < impRefs.length; ++cRefInd) {
            UnRelRef cRef = impRefs[cRefInd];
            int[] colIndices = cRef.getFKColumnsIndices();
            Object[] refData = new Object[colIndices.length];
            // An FK index beyond the row's data is reported as UnexpectedException naming the
            // reference and the row values, rather than the bare index error.
            try { for (int i = 0; i < colIndices.length; ++i) refData[i] = data[colIndices[i]]; }
            catch (ArrayIndexOutOfBoundsException ex) {
                UnexpectedException mex = new UnexpectedException(UnTableUtilities.class,
                            "ArrayIndexOutOfBoundsException при попытке извлечения FK " + cRef + " из " + Arrays.asList(data));
                throw mex;
            }
            ret[cRefInd] = new UnRowPKey(refData);
        }
        return ret;
    }

    /**
     * A non-standard select on the reference takes priority; otherwise the detail table's PK
     * columns are selected where its FK columns equal the bound master key.
     */
    public static String getDetailSelect(UnRelRef ref) throws SQLException {
        String ds = ref.getNonStandartDetailSelect();
        if (ds != null) return ds;
        StringBuilder sb = new StringBuilder("select ");
        UnTable detailTable = ref.getFKUnTable();
        UnTableColumn[] detCols = detailTable.getColumns();
        int[] detPKIndices = detailTable.getPKColumnsIndices();
        for (int i = 0; i < detPKIndices.length; i++) {
            sb.append(detCols[detPKIndices[i]].getName());
            if (i < detPKIndices.length - 1) sb.append(", ");
        }
        sb.append(' ').append(getDetailFromAndWhere(ref));
        return sb.toString();
    }
    /**
     * Uses the reference's own delete text when present, otherwise "delete from <detail> where
     * ..." built from the FK columns.
     */
    public static String getDetailDelete(UnRelRef ref) throws SQLException {
        String dd = ref.getNonStandartDetailDelete();
        if (dd != null) return dd;
        return "delete " + getDetailFromAndWhere(ref);
    }
    public static String getDetailFromAndWhere(UnRelRef ref) throws SQLException {
        return "from " + ref.getFKUnTable().getName() + ' ' +
                getDetailWhere(ref);
    }
    /**
     * With no FK columns the condition is empty, so the caller's "from <table> " is left without a
     * where clause.
     */
    public static String getDetailWhere(UnRelRef ref) throws SQLException {
        int[] detFKColIndices = ref.getFKColumnsIndices();
        if (detFKColIndices == null || detFKColIndices.length <= 0) return "";
        UnTableColumn[] detCols = ref.getFKUnTable().getColumns();
        StringBuilder sb = new StringBuilder("where ");
        for (int i = 0; i < detFKColIndices.length; i++) {
            sb.append(detCols[detFKColIndices[i]].getName()).append("=?");
            if (i < detFKColIndices.length - 1) sb.append(" and ");
        }
        return sb.toString();
    }

    public static boolean isAllDataInPK(UnTable tab) {
        return tab.getColumns().length == tab.getPKColumnsIndices().length;
    }
    /** описание: Если таблица состоит только из PK, то восстанавливается запись из него, иначе возвращается null. */
    public static UnRow getRowFromPK(UnTable tab, UnRowPKey id) {
        int[] pkIndices = tab.getPKColumnsIndices();
        if (pkIndices.length != tab.getColumns().length) return null;
        Object[] ret = new Object[pkIndices.length];
        Object[] pkData = id.getData();
        for (int i = 0; i < pkIndices.length; ++i) ret[pkIndices[i]] = pkData[i];
        return new UnRow(ret);
    }
    /** Создание where-предиката по определенным колонкам. */
    public static String getWhereByColumns(UnTable tab, int[] critColIndices) {
        // The index is advanced inside the separator test, so " and " appears only between
        // conditions and never after the last one.
        StringBuilder where = new StringBuilder("where ");
        UnTableColumn[] cols = tab.getColumns();
        for (int i = 0; i < critColIndices.length; ) {
            where.append(cols[critColIndices[i]].getName()).append("=?");
            if (++i < critColIndices.length) where.append(" and ");
        }
        return where.toString();
    }

    public static String getDeleteByColumns(UnTable tab, int[] critColIndices) {
        return "delete from " + tab.getName() + ' ' + getWhereByColumns(tab, critColIndices);
    }
    /**
     * Column names are resolved through getColumnsIndices, so an unknown name throws before any
     * SQL is built.
     */
    public static String getDeleteByColumns(UnTable tab, String[] columnNames) {
        return getDeleteByColumns(tab, getColumnsIndices(tab, columnNames));
    }
    /**
     * Selects every column not used as a criterion, e.g. columns A,B,C with criterion {1} give
     * "select A,C from T where B=?".
     */
    public static String getSelectByColumns(UnTable tab, int[] critColIndices) {
        StringBuilder sel = new StringBuilder("select ");
        UnTableColumn[] cols = tab.getColumns();
        int[] selColIndices = getRemainColIndices(tab, critColIndices);
        for (int i = 0; i < selColIndices.length; ) {
            sel.append(cols[selColIndices[i]].getName());
            if (++i < selColIndices.length) sel.append(',');
        }
        return sel.append(" from ").append(tab.getName()).append(' ').append(getWhereByColumns(tab, critColIndices)).toString();
    }
    public static String getSelectByColumns(UnTable tab, String[] columnNames) {
        return getSelectByColumns(tab, getColumnsIndices(tab, columnNames));
    }
    /**
     * Throws UnexpectedException on the first name with no matching column, so the result never
     * contains -1.
     */
    public static int[] getColumnsIndices(UnTable tab, String[] columnNames) {
        int[] ret = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; ++i) {
            if ((ret[i] = getColumnIndex(tab, columnNames[i])) < 0) throw new UnexpectedException(UnTableUtilities.class.getName() + ".getColumnsIndices(" + tab.getName() + ", " + Arrays.asList(columnNames) + ')',
                                    "Не обнаружена колонка с названием " + columnNames[i] + '!');
        }
        return ret;
    }
    /**
     * Exact, case-sensitive name match; returns the first matching position, or -1 if none
     * matches.
     */
    public static int getColumnIndex(UnTable tab, String columnName) {
        UnTableColumn[] columns = tab.getColumns();
        for (int i = 0; i < columns.length; ++i) if (columns[i].getName().equals(columnName)) return i;
        return -1;
    }
    public static boolean containsInt(int[] arr, int key) {
        for (int i = 0; i < arr.length; ++i) if (arr[i] == key) return true;
        return false;
    }
    /**
     * Complement of colIndices over all column positions, ascending; the array size assumes
     * colIndices are distinct and within range.
     */
    public static int[] getRemainColIndices(UnTable tab, int[] colIndices) {
        int colsQua = tab.getColumns().length;
        int[] remIndices = new int[colsQua - colIndices.length];
        for (int i = 0, curI = 0; i < colsQua; ++i) if (! containsInt(colIndices, i)) remIndices[curI++] = i;
        return remIndices;
    }

    /**
     * forPK chooses which side's table name is matched: the referenced (PK) table or the
     * referencing (FK) table. The HashSet drops duplicates but does not keep the input order.
     */
    public static UnRelRef[] filterRefs(UnRelRef[] refs, boolean forPK /*иначе для FK*/, String tableName) throws SQLException {
        HashSet ret = new HashSet();
        for (int i = 0; i < refs.length; ++i) if ((forPK ? refs[i].getPKUnTable() : refs[i].getFKUnTable()).getName().equals(tableName)) ret.add(refs[i]);
        return (UnRelRef[]) ret.toArray(UnRelRef.EMPTY_ARRAY);
    }
    public static UnRelRef[] filterExpRefs(UnTable tab, String tableName) throws SQLException {
        // Exported refs are matched by their referencing (FK) table, imported refs by their
        // referenced (PK) table, so both pick references that point to or from the named table.
        return filterRefs(tab.getExportedRefs(), false, tableName);
    }
    public static UnRelRef[] filterImpRefs(UnTable tab, String tableName) throws SQLException {
        return filterRefs(tab.getImportedRefs(), true, tableName);
    }
    public static String[] getColumnNames(UnTable table, int[] indices) {
        String[] ret = new String[indices.length];
        for (int i = 0; i < indices.length; ++i) ret[i] = table.getColumns()[indices[i]].getName();
        return ret;
    }
    /**
     * A single column is shown bare, several as a bracketed comma list such as "[A,B]".
     */
    public static String getColumnNamesAsReadableString(UnTable table, int[] indices) {
        if (indices.length == 1) return table.getColumns()[indices[0]].getName();
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < indices.length; ) {
            sb.append(table.getColumns()[indices[i]].getName());
            sb.append(++i < indices.length ? ',' : ']');
        }
        return sb.toString();
    }

    /**
     * Renders a reference as "DETAIL.FKCOLS-->>MASTER.PKCOLS", e.g.
     * "ORDERS.CUST_ID-->>CUSTOMERS.ID".
     */
    public static String describeUnRelRef(UnRelRef ref) throws SQLException {
        return ref.getFKUnTable().getName() + '.' + getColumnNamesAsReadableString(ref.getFKUnTable(), ref.getFKColumnsIndices()) + "-->>" +
                ref.getPKUnTable().getName() + '.' + getColumnNamesAsReadableString(ref.getPKUnTable(), ref.getPKColumnsIndices());
    }
    
}
