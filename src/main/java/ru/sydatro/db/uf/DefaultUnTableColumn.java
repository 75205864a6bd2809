/*
 * Column value object that keeps its owning table, JDBC type code, SQL type name and optional
 * new-value clause. Name, description and equality come from AbstractUnTableColumn.
 */
package ru.sydatro.db.uf;

public class DefaultUnTableColumn extends AbstractUnTableColumn {
    
    protected final UnTable table;
    /**
     * This is a java.sql.Types code. DeterministicCompositeUnTableFactory takes it from whichever
     * source column has a type specified.
     */
    protected final int javaSQLType;
    protected final String sqlTypeName;
    protected final String spNewValueClause;

    protected DefaultUnTableColumn(String name, String desc, UnTable table, int javaSQLType, 
            String sqlTypeName, String spNewValueClause) {
        super(name, desc);
        this.table = table;
        this.javaSQLType = javaSQLType;
        this.sqlTypeName = sqlTypeName;
        this.spNewValueClause = spNewValueClause;
    }
    
    public UnTable getUnTable() {
        return table;
    }

    public int getJavaSQLType() {
        return javaSQLType;
    }

    public String getSQLTypeName() {
        return sqlTypeName;
    }
    
    public String getSpecialNewValueClause() {
        return spNewValueClause;
    }
    
}
