/*
 * Describes a foreign-key reference as two tables plus column index arrays, with optional
 * non-standard detail statements; every accessor may throw SQLException. The nested Utils class
 * derives name, hash, equality and text form from these accessors alone, so different
 * implementations agree with one another. AbstractUnRelRef delegates to it.
 */
package ru.sydatro.db.uf;

import java.sql.SQLException;
import java.util.Arrays;

import ru.sydatro.UnexpectedException;
import ru.sydatro.util.text.PrimArray2String;

public interface UnRelRef {

    /**
     * Shared zero-length array for toArray calls, as used by
     * DeterministicCompositeUnTableFactory.preMergeRefs.
     */
    UnRelRef[] EMPTY_ARRAY = new UnRelRef[0];

    String getName() throws SQLException;

    String getDescription() throws SQLException;

    UnTable getPKUnTable() throws SQLException;

    int[] getPKColumnsIndices() throws SQLException;

    UnTable getFKUnTable() throws SQLException;

    /**
     * Indices into getFKUnTable().getColumns(). Utils.toString pairs them position by position
     * with getPKColumnsIndices.
     */
    int[] getFKColumnsIndices() throws SQLException;

    String getNonStandartDetailSelect() throws SQLException;

    String getNonStandartDetailDelete() throws SQLException;

    class Utils {

        /**
         * no instances
         */
        private Utils() {
        }

        /**
         * Get name of the reference:
         * "fktable_fk_fkcolindices -> pktable_pk_pkcolindices".
         * 
         * @return name of this reference
         */
        public static String getName(UnRelRef ref) throws SQLException {
            // The name is built from table names and index arrays only, so two references on the
            // same tables and column positions get the same name, which
            // DeterministicCompositeUnTableFactory uses as its knownRefs key.
            return getRefName(ref.getFKUnTable().getName(), ref
                    .getFKColumnsIndices(), ref.getPKUnTable().getName(), ref
                    .getPKColumnsIndices());
        }

        /**
         * Get name of temporary refferential object. Name format:
         * "fktable_fk_fkcolindices -> pktable_pk_pkcolindices".
         * 
         * @return name of this reference
         */
        public static String getRefName(String fkTabName, int[] fkColIndices, String pkTabName, int[] pkColIndices) {
            // For example, a foreign table ORD and a primary table CUST give "ORD_fk_" plus the FK
            // index text, then " -> CUST_pk_" plus the PK index text. The index text comes from
            // PrimArray2String.
            return fkTabName + "_fk_" + PrimArray2String.toString(fkColIndices) + " -> " + pkTabName + "_pk_"
                    + PrimArray2String.toString(pkColIndices);
        }

        /**
         * For help methods.
         * 
         * @return array of column names from the primary key of
         *         <code>refs</code>, where indices of columns get from
         *         <code>ref.getPKColumnsIndices()</code>.
         */
        public static String[] getPKColumnNames(UnRelRef ref) throws SQLException {
            return getColumnNames(ref, false);
        }

        /**
         * For help methods.
         * 
         * @return array of column names from the foreign key of
         *         <code>refs</code>, where indices of columns get from
         *         <code>ref.getFKColumnsIndices()</code>.
         */
        public static String[] getFKColumnNames(UnRelRef ref) throws SQLException {
            return getColumnNames(ref, true);
        }

        public static String[] getColumnNames(UnRelRef ref, boolean forFK) throws SQLException {
            // The index array and the table are chosen from the same side, so indices are resolved
            // against their own table.
            int[] colInds = forFK ? ref.getFKColumnsIndices() : ref.getPKColumnsIndices();
            UnTableColumn[] cols = (forFK ? ref.getFKUnTable() : ref.getPKUnTable()).getColumns();
            String[] ret = new String[colInds.length];
            for (int i = 0; i < colInds.length; i++) {
                // An index outside the column array throws ArrayIndexOutOfBoundsException.
                // DefaultUnTable.removeAbsentRefs drops imported refs whose FK indices exceed its
                // columns.
                ret[i] = cols[colInds[i]].getName();
            }
            return ret;
        }

        /**
         * See link {@link java.lang.Object#hashCode()}
         */
        public static int hashCode(UnRelRef ref) {

            try {
                int[] fi = ref.getFKColumnsIndices();
                int[] pi = ref.getPKColumnsIndices();
                // Combines both tables' hashes with only the first index of each side and the FK
                // length. For example, fi={3,4} and pi={0,1} add 3^0^2. An empty index array
                // throws ArrayIndexOutOfBoundsException.
                return ref.getFKUnTable().hashCode() ^ ref.getPKUnTable().hashCode() ^ fi[0] ^ pi[0] ^ fi.length;
            } catch (SQLException ex) {
                // The exception is wrapped as unchecked because Object.hashCode cannot declare
                // SQLException.
                throw new RuntimeException("hashCode()", ex);
            }
        }

        /**
         * See link {@link java.lang.Object#equals(Object)}
         */
        public static boolean equals(UnRelRef ref1, UnRelRef ref2) {
            if (ref1 == ref2) {
                return true;
            } else {
                try {
                    // Tables are compared by name and columns by name, not by index. So references
                    // whose columns share names but sit at different positions are equal, while
                    // getName for them differs.
                    return ref2.getFKUnTable().getName().equals(ref1.getFKUnTable().getName())
                            && ref2.getPKUnTable().getName().equals(ref1.getPKUnTable().getName())
                            && Arrays.equals(getFKColumnNames(ref2), getFKColumnNames(ref1))
                            && Arrays.equals(getPKColumnNames(ref2), getPKColumnNames(ref1));
                } catch (SQLException ex) {
                    throw new RuntimeException("equals()", ex);
                }
            }
        }

        /**
         * return current database description (table with foreign keys),
         * includes class name of this object instance.
         * 
         * @see java.lang.Object#toString()
         */
        public static String toString(UnRelRef ref) {
            try {
                StringBuilder fkCols = new StringBuilder();
                StringBuilder pkCols = new StringBuilder();
                int[] fkci = ref.getFKColumnsIndices();
                int[] pkci = ref.getPKColumnsIndices();
                // Both sides are walked with the FK index count, so the PK index array must be at
                // least as long.
                for (int i = 0; i < fkci.length; i++) {
                    if (i != 0) {
                        fkCols.append(',');
                        pkCols.append(',');
                    }
                    fkCols.append(ref.getFKUnTable().getColumns()[fkci[i]].getName());
                    pkCols.append(ref.getPKUnTable().getColumns()[pkci[i]].getName());
                }
                // The text gives the class, name and description, then FKTABLE(col,...) -->>
                // PKTABLE(col,...) with the column names joined by commas.
                return ref.getClass().getName() + ", name=" + ref.getName() + ", description=" + ref.getDescription()
                        + ", " + ref.getFKUnTable().getName() + '(' + fkCols + ") -->> " + ref.getPKUnTable().getName()
                        + '(' + pkCols + ")";
            } catch (SQLException ex) {
                // SQLException is wrapped as unchecked because Object.toString cannot declare it.
                throw new UnexpectedException("", "toString()", ex);
            }
        }
    }
}
