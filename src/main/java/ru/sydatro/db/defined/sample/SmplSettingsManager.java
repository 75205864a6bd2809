/*
 * Settings manager that, when constructed, reads one fixed settings file into a SetsNode and
 * registers it as a settings source; a read failure surfaces as UnexpectedNestedException naming
 * the file.
 */
package ru.sydatro.db.defined.sample;

import java.io.IOException;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.util.FileMng;
import ru.sydatro.util.sets.SettingsManager;
import ru.sydatro.util.sets.text.SetsNode;

public class SmplSettingsManager extends SettingsManager {

    protected void setSetsNodeFromFile(String fileName){
        try{
            SetsNode sn = new SetsNode(FileMng.readFile2String(fileName));
            addSettingsSource(sn);
        }catch(IOException e ) {
            throw new UnexpectedNestedException(this,"Problem while reading file " + fileName , e) ;
        }
    }
    
    public SmplSettingsManager() {
        setSetsNodeFromFile("D:/J2/reuse/all_util/sets/db/dbTests.set");
    }
    

}
