/*
 * Key that copies its data array on construction and in every getData call.
 */
package ru.sydatro.db.uf;

public class ImmUnRowPKey extends UnRowPKey{
    
    public ImmUnRowPKey(Object[] pkData){
        super(pkData.clone());
    }

    public Object[] getData(){
        return super.getData().clone();
    }
}
