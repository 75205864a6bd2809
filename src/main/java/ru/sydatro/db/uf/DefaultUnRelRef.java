/*
 * Reference from a foreign-key table to a primary-key table, described by column index arrays and
 * optional custom detail select and delete statements. Name and equality come from
 * AbstractUnRelRef.
 */
package ru.sydatro.db.uf;

public class DefaultUnRelRef extends AbstractUnRelRef{

    protected final UnTable pkTable;
    /**
     * These are positions in pkTable.getColumns(), paired element by element with fkColInd.
     * UnRelRef.Utils.toString walks both arrays with one index.
     */
    protected final int[] pkColInd;
    protected final UnTable fkTable;
    protected final int[] fkColInd;
    protected final String ds;
    protected final String dd;

    public DefaultUnRelRef(String desc, UnTable pkTable, int[] pkColInd, UnTable fkTable, int[] fkColInd,
            String nsDetailSelect, String nsDetailDelete){
        super(desc);
        this.pkTable = pkTable;
        this.pkColInd = pkColInd;
        this.fkTable = fkTable;
        this.fkColInd = fkColInd;
        this.ds = nsDetailSelect;
        this.dd = nsDetailDelete;
    }

    public UnTable getPKUnTable(){
        return pkTable;
    }

    /**
     * The stored array is returned without copying, so changes a caller makes to it reach this
     * reference.
     */
    public int[] getPKColumnsIndices(){
        return pkColInd;
    }

    public UnTable getFKUnTable(){
        return fkTable;
    }

    public int[] getFKColumnsIndices(){
        return fkColInd;
    }

    public String getNonStandartDetailSelect(){
        return ds;
    }

    public String getNonStandartDetailDelete(){
        return dd;
    }

}
