/*
 * Base reference that stores only a description. Name, hash, equality and text form are all
 * delegated to UnRelRef.Utils, so they come from the tables and column indices that subclasses
 * supply.
 */
package ru.sydatro.db.uf;

import java.sql.SQLException;

public abstract class AbstractUnRelRef implements UnRelRef{

    private final String desc;

    protected AbstractUnRelRef(String desc){
        this.desc = desc;
    }

    public String getName()
        throws SQLException{
        return UnRelRef.Utils.getName(this);
    }

    public String getDescription(){
        return desc;
    }

    public int hashCode(){
        return UnRelRef.Utils.hashCode(this);
    }

    /**
     * Any UnRelRef can be equal to this one, not only subclasses of this class.
     */
    public boolean equals(Object o){
        if(this == o){
            return true;
        } else if(o instanceof UnRelRef){
            return UnRelRef.Utils.equals(this, (UnRelRef)o);
        } else {
            return false;
        }
    }

    public String toString(){
        return UnRelRef.Utils.toString(this);
    }

}
