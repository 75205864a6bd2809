/*
 * Produces UnTable row factories bound to one connection and one row-lock wait policy, handing the
 * actual creation to a pluggable creator. The base class calls createUnTableRowFactory for a
 * table, and this class forwards that table together with its stored connection and policy to the
 * creator. Without a creator argument, a default creator builds a plain UFRowFactory with no-wait
 * locking.
 */
package ru.sydatro.db.defined.uf;

import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.uf.AbstractUnTableRowFactoriesFactory;
import ru.sydatro.db.uf.UnTable;
import ru.sydatro.db.uf.UnTableRowFactory;

/**
* Фабрика фабрик ufRow<BR>
* Пример того, как можно заставить фабрику работать по-другому: здесь мы разрешаем
* задавать фабрику строк, использующую блокировку таблиц
*
*/

public class UFRowFactoriesFactory extends AbstractUnTableRowFactoriesFactory {
    
    /** Соединение с базой */
    protected final PredefinedConnection conn;
    /**
     * Passed unchanged to every row factory created here.
     */
    protected final UFRowFactory.RowLockWait selectLockPolicy;

    protected final UFRowFactoriesCreator fCreator;

    
    /** Создаётся с неблокирующим блокировщиком*/
    public UFRowFactoriesFactory(PredefinedConnection conn) {
        this(conn, DEF_CREATOR, UFRowFactory.RL_LOCK_NO_WAIT);
    }
    
    /** Создаётся с указанием блокировщика*/
    public UFRowFactoriesFactory(PredefinedConnection conn,UFRowFactoriesCreator fCreator, UFRowFactory.RowLockWait selectLockPolicy) {
        this.selectLockPolicy = selectLockPolicy;
        this.conn = conn;
        this.fCreator = fCreator;
    }    
    
    @Override
    protected  UnTableRowFactory createUnTableRowFactory(
        UnTable table
    ) {
        // All three values are fixed at construction, so every table receives the same connection
        // and lock policy.
        return fCreator.createUFRowFactory(table,conn,selectLockPolicy);
    }

        
        
    /**
     * Hook for supplying a UFRowFactory subclass or a differently configured instance per table.
     */
    public interface UFRowFactoriesCreator{
        UFRowFactory createUFRowFactory(
            UnTable table,
            PredefinedConnection conn,
            UFRowFactory.RowLockWait selectLockPolicy
        );
    }

    /**
     * Default creator: calls the UFRowFactory constructor with the connection first, then the
     * table, then the policy.
     */
    private final static UFRowFactoriesCreator DEF_CREATOR = new UFRowFactoriesCreator() {

        public UFRowFactory createUFRowFactory(
            UnTable tab,PredefinedConnection conn, UFRowFactory.RowLockWait selectLockPolicy
        ){
            return new UFRowFactory(conn,tab,selectLockPolicy);
        }

    };



}
