/*
 * Demo driver that walks every DBMS alias known to the connector, opens the predefined connection
 * for each, runs sample queries over it and then writes the current settings of the connector, the
 * factories and the connections into a text file. generateSettings1 builds a settings tree from
 * the class defaults by reflection, while generateSettings2 pulls it from live objects, and
 * saveSettings writes the resulting text. main runs test2.
 */
package ru.sydatro.db.defined.sample;

import java.io.FileWriter;
import java.io.IOException;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.defined.DBMSConnector;
import ru.sydatro.db.defined.PredefinedConnFactory;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.SettingsGenerator;
import ru.sydatro.util.sets.text.SetsNode;

/**
* Демо-пример работы
*/
public class Sample1 {

    /**
     * SettingsGenerator fills a fresh root node with the defaults reflected from the three listed
     * classes; the node is assigned inside the argument list so it can still be returned
     * afterwards.
     */
    static private String generateSettings1(){
        SetsNode sn;
        SettingsGenerator.reflectDefaults(new Class[]{
            DBMSConnector.class,
            PredefinedConnFactory.class,
            PredefinedConnection.class
        },
        
        sn = new SetsNode(
            "Пример1",
            "описание1",
            "никакого значения не имеет!"
        )
        
        
        );
        return sn.toString();
    }
    
    /**
     * Overwrites the file with the given text; an IOException is rethrown wrapped, with the file
     * name in the message.
     */
    static private void   saveSettings(String settings, String fileName){
        try {
            FileWriter fw = new FileWriter(fileName);
            fw.write(settings);
            fw.close();
        }
        catch(IOException e) {
            throw new UnexpectedNestedException(Sample1.class.getName() + ".saveSettings()","Problem while writing settings to file " + fileName ,e ) ;
        }
    }
    


    static private String generateSettings2(IObjectWithSettings[] objs){
        
        SetsNode sn = new SetsNode(
            "Пример2",
            "описание2",
            "никакого значения не имеет!"
        );
        
       
        // Fills the node from the current state of each object in the array.
        SettingsGenerator.pullCurrent(objs,sn);
        return sn.toString();
    }
    
    static private void test1(){
        DBMSConnector connector = DBMSConnector.getDBMSConnector();
        String[] dbAliases = connector.getDbmsAliases();
        //По всем универсумам
            //Создаём фабрики конектов:
        PredefinedConnFactory[] allConnFact = new PredefinedConnFactory[dbAliases.length];
            //И сами конекты:
        PredefinedConnection[] allConn = new PredefinedConnection[dbAliases.length];
            //В цикле по псевдонимам конектов: 
        for(int i=0;i<dbAliases.length;i++) {
            ///Создаём фабрику
            System.out.println("getting factory for " + dbAliases[i] + "...");
            // One factory per alias, kept at the same index as the alias and its connection so the
            // later array copies stay aligned.
            allConnFact[i] = connector.getConnectionFactory(dbAliases[i]);
            ///Посмотрим, что нам там по умолчанию-то нафабрикуется:
            allConn[i] = allConnFact[i].openPredefined();
            OneColumnShower rc = new OneColumnShower(allConn[i]);
            String s = rc.getResult();
            System.out.println(s);
        }
        // Layout is the connector first, then all factories, then all connections: for two aliases
        // that is 2*2+1 = 5 slots, with factories at 1–2 and connections at 3–4.
        IObjectWithSettings[] objs = new IObjectWithSettings[allConnFact.length*2+1];
        objs[0] = connector;
        System.arraycopy(allConnFact, 0, objs, 1, allConnFact.length);
        System.arraycopy(allConn, 0, objs, 1+allConnFact.length, allConn.length);
        
        saveSettings(generateSettings2(objs),"c:/1/smpl_02.sets.def.");
        // Connections are closed only after their settings have been pulled into the file.
        for(int i=0;i<allConn.length;i++){
            allConn[i].close();
        }
    }

    static private void test2(){
        DBMSConnector connector = DBMSConnector.getDBMSConnector();
        String[] dbAliases = connector.getDbmsAliases();
        //По всем универсумам
            //Создаём фабрики конектов:
        PredefinedConnFactory[] allConnFact = new PredefinedConnFactory[dbAliases.length];
            //И сами конекты:
        PredefinedConnection[] allConn = new PredefinedConnection[dbAliases.length];
            //В цикле по псевдонимам конектов: 
        for(int i=0;i<dbAliases.length;i++) {
            ///Создаём фабрику
            System.out.println("getting factory for " + dbAliases[i] + "...");
            allConnFact[i] = connector.getConnectionFactory(dbAliases[i]);
            ///Посмотрим, что нам там по умолчанию-то нафабрикуется:
            allConn[i] = allConnFact[i].openPredefined();
            ///А теперь чего-нить наконектимся:
            SumMaster sm = new SumConcrete(allConn[i]);
            // The sum is computed twice on the same connection and printed each time.
            for(int j=0;j<2;j++){
                int s = sm.getSum();
                System.out.println(s);                
            }
            
        }
        IObjectWithSettings[] objs = new IObjectWithSettings[allConnFact.length*2+1];
        objs[0] = connector;
        System.arraycopy(allConnFact, 0, objs, 1, allConnFact.length);
        System.arraycopy(allConn, 0, objs, 1+allConnFact.length, allConn.length);        
        
        saveSettings(generateSettings2(objs),"c:/1/smpl_03.sets.def.");
        for(int i=0;i<allConn.length;i++){
            allConn[i].close();
        }

    }
    
    static public void main(String args[]){
        test2();
    }
    

}
