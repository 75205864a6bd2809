/*
 * Runs one configured query over a predefined connection and renders the first column of every row
 * as text. The constructor hands the connection to the base user class, and getResult asks that
 * base class for the statement named ONE_COLUMN_SELECT_PS, whose default SQL and description sit
 * in the constants sharing that prefix.
 */
package ru.sydatro.db.defined.sample;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.defined.DefaultPredefinedConnUser;
import ru.sydatro.db.defined.PredefinedConnection;

/**
* Проверка работы с одной конкретной БД --демо
*
*/

public class OneColumnShower extends DefaultPredefinedConnUser{


    public OneColumnShower(PredefinedConnection conn) {
        super(conn);
    }


    public static final int ONE_COLUMN_SELECT_PS_IND = 1;
    public static final String ONE_COLUMN_SELECT_PS_DEF_VAL = "select count(1) from Ingredients";
    public static final String ONE_COLUMN_SELECT_PS_DESC = "Select-выражение, выдающее в первой колонке кое-что.";


    /** Пример использования PreparedStatement */
    public String getResult(){
        try{
            PreparedStatement ps = openStatement("ONE_COLUMN_SELECT_PS");
            ResultSet rs = ps.executeQuery();
            StringBuilder sb = new StringBuilder("Result is\n");
            while (rs.next()){
                // Each row adds one line; with the default count query the result is the header
                // plus a single line holding the number.
                sb.append(rs.getString(1) + '\n');
            }
            rs.close();
            return sb.toString();
        }catch(Exception ex){
            System.out.println(ex.toString());
            // Any failure, SQL or otherwise, is printed and then rethrown wrapped, so callers get
            // either text or an exception, never null.
            throw new UnexpectedNestedException(this,"Error while executing ONE_COLUMN_SELECT_PS", ex) ;
        }

    }

}
