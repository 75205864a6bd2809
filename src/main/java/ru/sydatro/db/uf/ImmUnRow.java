/*
 * Row that clones the passed array and each array returned by getColumnsData, so outside edits
 * never reach it.
 */
package ru.sydatro.db.uf;

public class ImmUnRow extends UnRow{
    
    public ImmUnRow(Object[] columnsData){
        super(columnsData.clone());
    }
    
    public ImmUnRow(UnRow ur){
        super(ur);
    }
    
    public ImmUnRow(int colunmsColunt){
        super(colunmsColunt);
    }
    
    public final Object[] getColumnsData(){
        return super.getColumnsData().clone();
    }

}
