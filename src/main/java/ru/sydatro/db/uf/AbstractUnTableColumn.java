package ru.sydatro.db.uf;

/**
 * Column identity includes its owning table, so getUnTable() must not return null.
 */
public abstract class AbstractUnTableColumn extends AbstractDescribable implements UnTableColumn{

    protected AbstractUnTableColumn(String name, String desc){
        super(name, desc);
    }

    /**
     * return super.hashCode() ^ getUnTable().hashCode()
     */
    public int hashCode(){
        // Two same-named columns of different tables get different hashes.
        return super.hashCode() ^ getUnTable().hashCode();
    }

    /**
     * Compare for equals {@link UnTableColumn} with another colunm. The following
     * is returned: {@code superRet && getUnTable().getName().equals(((AbstractUnTableColumn)o).getUnTable().getName())}
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o){
        return super.equals(o) 
            && getUnTable().getName().equals(((AbstractUnTableColumn)o).getUnTable().getName());
    }

    public String toString(){
        // The special new-value clause is appended only when present.
        return super.toString() + (getSpecialNewValueClause() == null ? "" : getSpecialNewValueClause());
    }
}
