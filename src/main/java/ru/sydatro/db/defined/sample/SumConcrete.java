/*
 * Supplies the two parts of SumMaster's sum from database statements run over one shared
 * connection. Each getSumN call creates a fresh inner helper, SQL1 or SQL2, that takes the outer
 * conn field, opens named statements through its base class, and adds a callable statement's
 * output to the summed first column of a query. The helpers read conn when they are constructed,
 * so they work only after the SumConcrete constructor has set it.
 */
package ru.sydatro.db.defined.sample;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.defined.DefaultPredefinedConnUser;
import ru.sydatro.db.defined.PredefinedConnection;

public class SumConcrete extends SumMaster{

    
    /**
     * Shared by both inner helpers; set once in the constructor.
     */
    private PredefinedConnection conn;
    
    public class SQL1 extends DefaultPredefinedConnUser implements DoInt{
        public SQL1(){
            super(SumConcrete.this.conn);
        }
        
        public static final String VALUE1_CS_DEF_VAL = "declare a number;\nbegin\n  select count(1) into a from ingredients;\n  :1 := a;\nend;";
        public static final String VALUE1_CS_DESC = "CallableStatement, возвращающий число";
        public static final String VALUE2_PS_DEF_VAL = "select count(1) from Depart";
        public static final String VALUE2_PS_DESC = "PreparedStatement, возвращающий число";
        
        public int getResult(){
            try{
                CallableStatement cs = (CallableStatement)openStatement("VALUE1_CS");
                // The out value is read as text and parsed, so a non-numeric value raises
                // NumberFormatException, which passes the catch below because only SQLException is
                // wrapped.
                cs.registerOutParameter(1,Types.VARCHAR);
                cs.execute();
                String s = cs.getString(1);
                int r1 = Integer.parseInt(s);
                PreparedStatement ps = openStatement("VALUE2_PS");
                ResultSet rs = ps.executeQuery();
                int sum = 0;
                // Adds every row's first column; a count query gives one row, so sum equals the
                // count, and an empty result leaves 0.
                while (rs.next()){
                    sum+=rs.getInt(1);
                }
                rs.close();
                // Example: a callable result of 5 and a count of 7 return 12.
                return r1+sum;
            }catch(SQLException ex){
                throw new UnexpectedNestedException(this,"Error while getResult()", ex) ;
            }
            
        }        
        
    }

    public class SQL2 extends DefaultPredefinedConnUser implements DoInt{
        /**
         * The first two values are bound into the callable statement, the last into the query's
         * only parameter.
         */
        public SQL2(int firstOperand, int secondOperand, int upperBound){
            super(SumConcrete.this.conn);
            this.firstOperand = firstOperand;
            this.secondOperand = secondOperand;
            this.upperBound = upperBound;
        }
        private int firstOperand,secondOperand,upperBound;
        
        public static final String VALUE3_CS_DEF_VAL = "begin :1 := :2 + :3; end;";
        public static final String VALUE3_CS_DESC = "CallableStatement, возвращающий произведение двух параметров";
        public static final String VALUE4_PS_DEF_VAL = "select count(1) from Objects where ID < :1";
        public static final String VALUE4_PS_DESC = "PreparedStatement, возвращающий число, в зависимости от одного числового параметра.";
        
        
        
        public int getResult(){
            try{
                CallableStatement cs = (CallableStatement)openStatement("VALUE3_CS");
                // Parameter 1 is the output slot and 2 and 3 are inputs, matching the :1, :2, :3
                // order in the default text.
                cs.registerOutParameter(1,Types.NUMERIC);
                cs.setInt(2,firstOperand);
                cs.setInt(3,secondOperand);
                cs.execute();
                int r1 = cs.getInt(1);
                PreparedStatement ps = openStatement("VALUE4_PS");
                ps.setInt(1,upperBound);
                ResultSet rs = ps.executeQuery();
                int sum = 0;
                while (rs.next()){
                    sum+=rs.getInt(1);
                }
                rs.close();
                return r1+sum;
            }catch(SQLException ex){
                throw new UnexpectedNestedException(this,"Error while getResult()", ex) ;
            }
            
        }        

    }
    
    public SumConcrete(PredefinedConnection conn){
        this.conn = conn;
    }
    
    @Override
    protected int getSum1(){
        return new SQL1().getResult();
    }

    @Override
    protected int getSum2(){
        // Fixed arguments: with the default SQL the callable part yields 1+2 = 3, and the query
        // counts rows whose ID is below 3.
        return new SQL2(1,2,3).getResult();
    }
    
    
    
    /**
     * Common result contract implemented by both helpers.
     */
    public interface DoInt{
        int getResult();
    }

}
