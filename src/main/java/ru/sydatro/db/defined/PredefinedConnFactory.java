/*
 * Builds and holds a JDBC connection factory for one database alias, whose parameters arrive
 * through the settings framework. A Settings group returned by getSettings receives each value
 * through set, which records one bit per setting in a mask. Once all nine bits are present, a
 * single CustConnFactory is created from the collected connect string, credentials, parsed init
 * and done scripts, and the logginner. open and close then delegate to that factory, and
 * openPredefined builds a connection wrapper and applies settings to it. The four implementor
 * fields start as class names and are turned into instances on first use by the synchronized
 * getters.
 */
package ru.sydatro.db.defined;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.CustConnFactory;
import ru.sydatro.db.JDBCLogginner;
import ru.sydatro.db.SQLArrayFactory;
import ru.sydatro.db.SQLLOBFactory;
import ru.sydatro.db.SQLStructFactory;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.ReflectSettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;

/**
 * Класс, представляющий 'factory of connections'. Поддерживает 
 * работу с Settings.
 */
public class PredefinedConnFactory implements IObjectWithSettings {

    /**
     * Name of the database this factory serves; it is part of the settings key and appears in
     * error messages.
     */
    public final String dbAlias;
    /**
     * Stays null until Settings has received every setting, and open and close throw while it is
     * null. Once set, createFactory never replaces it.
     */
    protected CustConnFactory connFact = null;
    /**
     * Additional dbAlias prefix
     */
    protected final static String DB_ALIAS_PREFIX = "_4_";
    /**
     * Либо файл со списком действий для выполнения при создании соединения, 
     * либо пустая строка
     */
    private String initScriptFile = "";
    /**
     * Либо файл со списком действий для выполнения при закрытии соединении, 
     * либо пустая строка
     */
    private String doneScriptFile = "";
    /**
     * Each of these four fields holds null, a class-name String stored by Settings.set, or, after
     * the matching getter succeeds, the instance created from that name.
     */
    private Object implementorClass4SQLArrayFactory;
    private Object implementorClass4SQLStructFactory;
    private Object implementorClass4SQLLOBFactory;
    private Object implementorClass4Logginner;


    /**
     * Non-static inner class, so every Settings reads and writes the enclosing factory's script
     * file names, implementor fields and connFact.
     */
    public final class Settings extends ReflectSettingsGroup {

        /**
         * These are per-group copies; initScript and doneScript hold the parsed statements of the
         * named files, not the file names.
         */
        private String connectString ;
        private String userName;
        private String userPassword;
        private String[] initScript;
        private String[] doneScript;
        /**
         * Each index is a distinct bit, used both as the switch key in get and set and as the flag
         * OR-ed into initMask.
         */
        public static final int CONNECT_STRING_IND = 0x0001;
        public static final String CONNECT_STRING_DEF_VAL = "jdbc:oracle:thin:@localhost:1521:ORCL";
        public static final String CONNECT_STRING_DESC = "'Connect string' соединения с СУБД.";
        public static final int USER_NAME_IND = 0x0002;
        public static final String USER_NAME_DEF_VAL = "scott";
        public static final String USER_NAME_DESC = "Имя пользователя, под которым приложение будет соединяться с базой данных.";
        public static final int USER_PASSWORD_IND = 0x0004;
        public static final String USER_PASSWORD_DEF_VAL = "";
        public static final String USER_PASSWORD_DESC = "Пароль пользователя, под которым приложение будет соединяться с базой данных.";
        public static final int INIT_SCRIPT_FILE_IND = 0x0008;
        public static final String INIT_SCRIPT_FILE_DEF_VAL = "";
        public static final String INIT_SCRIPT_FILE_DESC = "Позволяет произвести набор инициализационных действий для любого " +
            "соединения с базой данных. Значением параметра является имя файла, где определены такие действия. Признаком конца одной операции является символ '/', расположенный один на персональной строке.";
        public static final int DONE_SCRIPT_FILE_IND = 0x0010;
        public static final String DONE_SCRIPT_FILE_DEF_VAL = "";
        public static final String DONE_SCRIPT_FILE_DESC = "Позволяет произвести набор неких действий перед закрытием любого " +
            "соединения с базой данных. Значением параметра является имя файла, где определены такие действия. Признаком конца одной операции является символ '/', расположенный один на персональной строке. Внимание! Выполняется только в случае корректного закрытия соединения.";
        public static final int ARRAY_FACTORY_IMPLEMENTOR_CLASS_IND = 0x0020;
        public static final String ARRAY_FACTORY_IMPLEMENTOR_CLASS_DEF_VAL = "ru.sydatro.db.oracle.SQLArrayFactory";
        public static final String ARRAY_FACTORY_IMPLEMENTOR_CLASS_DESC = "Название java-класса, реализующего интерфейс ru.sydatro.db.SQLArrayFactory";
        public static final int STRUCT_FACTORY_IMPLEMENTOR_CLASS_IND = 0x0040;
        public static final String STRUCT_FACTORY_IMPLEMENTOR_CLASS_DEF_VAL = "ru.sydatro.db.oracle.SQLStructFactory";
        public static final String STRUCT_FACTORY_IMPLEMENTOR_CLASS_DESC = "Название java-класса, реализующего интерфейс ru.sydatro.db.SQLStructFactory";
        public static final int LOB_FACTORY_IMPLEMENTOR_CLASS_IND = 0x0080;
        public static final String LOB_FACTORY_IMPLEMENTOR_CLASS_DEF_VAL = "ru.sydatro.db.oracle.SQLLOBFactory";
        public static final String LOB_FACTORY_IMPLEMENTOR_CLASS_DESC = "Название java-класса, реализующего интерфейс ru.sydatro.db.SQLLOBFactory";
        public static final int LOGGINNER_IMPLEMENTOR_CLASS_IND = 0x0100;
        /**
         * The $ form is the binary name of the nested class None, which is the form Class.forName
         * accepts.
         */
        public static final String LOGGINNER_IMPLEMENTOR_CLASS_DEF_VAL = "ru.sydatro.db.JDBCLogginner$None";
        public static final String LOGGINNER_IMPLEMENTOR_CLASS_DESC = "Название java-класса, реализующего logginner";
        /**
         * The nine bits combine to 0x1FF.
         */
        private static final int ALL_REQ_SETS_MASK = 
            CONNECT_STRING_IND |
            USER_NAME_IND |
            USER_PASSWORD_IND |
            INIT_SCRIPT_FILE_IND |
            DONE_SCRIPT_FILE_IND |
            ARRAY_FACTORY_IMPLEMENTOR_CLASS_IND |
            STRUCT_FACTORY_IMPLEMENTOR_CLASS_IND |
            LOB_FACTORY_IMPLEMENTOR_CLASS_IND |
            LOGGINNER_IMPLEMENTOR_CLASS_IND;

        /**
         * Bits of the settings seen so far; the factory is built when this equals
         * ALL_REQ_SETS_MASK.
         */
        private int initMask;

        public Settings() {
            super();
            initMask = 0;
            // When a factory already exists, a new group starts from its current values so that
            // get reports them.
            if (connFact != null) {
                connectString = connFact.getConnectString();
                userName = connFact.getUserName();
                userPassword = connFact.getUserPassword();
                initScript = connFact.getConnInitScript();
                doneScript = connFact.getConnDoneScript();
            }
            // A non-empty file name is read and parsed again, replacing any script copied from
            // connFact. With no file name, a script taken from connFact has no file to match, so
            // the group refuses to start.
            if (!initScriptFile.equals("")) {
                initScript = ru.sydatro.db.textio.Parser.parseCallableScript(readFile(initScriptFile, "initScriptFile"));
            } else if (initScript != null) {
                throw new UnexpectedException(this, "Impossible stage - initScriptFile is null and initScript is not null!!!");
            }
            if (!doneScriptFile.equals("")) {
                doneScript = ru.sydatro.db.textio.Parser.parseCallableScript(readFile(doneScriptFile, "doneScriptFile"));
            } else if (doneScript != null) {
                throw new UnexpectedException(this, "Impossible stage - doneScriptFile is null and doneScript is not null!!!");
            }
            // Counts values already present. For example, with connFact null and nothing set yet,
            // only the two file names are non-null, since they default to an empty string, giving
            // initMask 0x08 | 0x10 = 0x18.
            setInitMask();
        }

        /**
         * Выставляет биты маски по порядку для каждого непустого значения из списка
         */
        private void setInitMask() {
            initMask = 0;
            // Array order must match the bit order of the _IND constants, from CONNECT_STRING_IND
            // = 1 to LOGGINNER_IMPLEMENTOR_CLASS_IND = 0x100, because element i gets the bit
            // produced by i left shifts.
            Object[] arr = {connectString, userName, userPassword, initScriptFile, doneScriptFile, implementorClass4SQLArrayFactory, implementorClass4SQLStructFactory, implementorClass4SQLLOBFactory, implementorClass4Logginner};
            int m = 1;
            // Only null counts as absent, so an empty string still sets its bit.
            for (int i = 0; i < arr.length; i ++, m <<= 1) if (arr[i] != null) initMask |= m;
        }

        /**
         * Returns the current value for the index of setDesc; an unknown index throws
         * UnexpectedException.
         */
        public Object get(SettingDescription setDesc) {
            switch (setDesc.getIndex()) {
                case CONNECT_STRING_IND: return connectString;
                case USER_NAME_IND: return userName;
                case USER_PASSWORD_IND: return userPassword;
                case INIT_SCRIPT_FILE_IND: return initScriptFile;
                case DONE_SCRIPT_FILE_IND: return doneScriptFile;
                // The field may already hold an instance, because the getter replaces the name.
                // The class name is reported in either case, and null while not set.
                case ARRAY_FACTORY_IMPLEMENTOR_CLASS_IND:
                    return implementorClass4SQLArrayFactory instanceof String || implementorClass4SQLArrayFactory == null?
                        implementorClass4SQLArrayFactory:
                        implementorClass4SQLArrayFactory.getClass().getName();
                case STRUCT_FACTORY_IMPLEMENTOR_CLASS_IND:
                    return implementorClass4SQLStructFactory instanceof String || implementorClass4SQLStructFactory == null?
                        implementorClass4SQLStructFactory:
                        implementorClass4SQLStructFactory.getClass().getName();
                case LOB_FACTORY_IMPLEMENTOR_CLASS_IND:
                    return implementorClass4SQLLOBFactory instanceof String || implementorClass4SQLLOBFactory == null?
                        implementorClass4SQLLOBFactory:
                        implementorClass4SQLLOBFactory.getClass().getName();
                case LOGGINNER_IMPLEMENTOR_CLASS_IND:
                    return implementorClass4Logginner instanceof String || implementorClass4Logginner == null?
                        implementorClass4Logginner:
                        implementorClass4Logginner.getClass().getName();
                default: throw new UnexpectedException(this, "Unknown SettingDescription to get: " + setDesc);
            }
        }

        /**
         * Yields the trimmed system property, or null when it is absent or blank, so a blank
         * property never overrides a configured value.
         */
        private String getSysProp(String propName) {
            String ret = System.getProperty(propName);
            if (ret != null) {
                ret = ret.trim();
                if (ret.length() <= 0) ret = null;
            }
            return ret;
        }

        public void set(SettingDescription setDesc, Object value) {
            // A null value throws NullPointerException here. Values are always stored trimmed, so
            // " scott " becomes "scott".
            String val = value.toString().trim();
            // The bit is recorded before the switch, ahead of any file read or override.
            initMask |= setDesc.getIndex();
            switch (setDesc.getIndex()) {
                case CONNECT_STRING_IND:
                    // A non-blank FORCED_DBMS_CONNECT_STRING system property replaces the
                    // configured connect string; FORCED_DBMS_USER_PASSWORD does the same for the
                    // password below.
                    String substConnectStr = getSysProp("FORCED_DBMS_CONNECT_STRING");
                    if (substConnectStr != null) val = substConnectStr;
                    connectString = val;
                    break;
                case USER_NAME_IND: userName = val; break;
                case USER_PASSWORD_IND:
                    String p = getSysProp("FORCED_DBMS_USER_PASSWORD");
                    if (p != null) val = p;
                    userPassword = val;
                    break;
                case INIT_SCRIPT_FILE_IND:
                    // Setting the file name reads and parses the file at once, so a bad path fails
                    // here through readFile; an empty name clears the script.
                    initScriptFile = val;
                    initScript = !initScriptFile.equals("")? 
                        ru.sydatro.db.textio.Parser.parseCallableScript(readFile(initScriptFile, "initScriptFile")):
                        null;
                    break;
                case DONE_SCRIPT_FILE_IND:
                    doneScriptFile = val;
                    doneScript = !doneScriptFile.equals("")? 
                        ru.sydatro.db.textio.Parser.parseCallableScript(readFile(doneScriptFile, "doneScriptFile")):
                        null;
                    break;
                case ARRAY_FACTORY_IMPLEMENTOR_CLASS_IND:
                    // Only the name is stored; the class is loaded later by the matching getter of
                    // the enclosing factory.
                    implementorClass4SQLArrayFactory = val;
                    break;
                case STRUCT_FACTORY_IMPLEMENTOR_CLASS_IND:
                    implementorClass4SQLStructFactory = val;
                    break;
                case LOB_FACTORY_IMPLEMENTOR_CLASS_IND:
                    implementorClass4SQLLOBFactory = val;
                    break;
                case LOGGINNER_IMPLEMENTOR_CLASS_IND:
                    implementorClass4Logginner = val;
                    break;
                default: throw new UnexpectedException(this, "Unknown SettingDescription to set: " + setDesc);
            }
            // Example: after the constructor yields 0x18, the seven remaining sets bring the mask
            // to 0x1FF. The factory is then built and the mask resets to 0, so a later full round
            // is counted from scratch.
            if (isAllSettingsAvailable()) {
                createFactory();
                initMask = 0;
            }
        }

        /**
         * XOR is zero only when initMask equals the mask exactly.
         */
        protected boolean isAllSettingsAvailable() {return (initMask ^ ALL_REQ_SETS_MASK) == 0;}

        /**
         * The what argument names the setting in the error message, for example "Problem while
         * reading initScriptFile=" followed by the file name.
         */
        protected String readFile(String fName, String what) {
            try {
                return ru.sydatro.util.FileMng.readFile2StringFromStatedLocation(fName);
            } catch (IOException ex) {
                throw new UnexpectedNestedException(this, "Problem while reading " + what + "=" + fName, ex);
            }
        }

        protected void createFactory() {
            // Builds the factory only once. getJDBCLogginner instantiates the logginner class
            // here, so its name must load a class with a public no-argument constructor.
            if (connFact == null) connFact = new CustConnFactory(
                connectString,
                userName, userPassword,
                initScript, doneScript,
                getJDBCLogginner()
            );
        }

    }


    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected PredefinedConnFactory(String dbAlias) {
        super();
        this.dbAlias = dbAlias;
    }

    // begin of compliance with ru.sydatro.util.sets.IObjectWithSettings
    public String getSettingsName() {
        // This name is the key under which settings are looked up. For example, the class
        // PredefinedConnFactory with dbAlias "main" gives
        // "ru.sydatro.db.defined.PredefinedConnFactory_4_main". Subclasses get their own class name in
        // the key.
        return getClass().getName() + DB_ALIAS_PREFIX + dbAlias;
    }
    /**
     * Each call returns a fresh group, which copies from connFact and reads the script files again
     * in its constructor.
     */
    public ISettingsGroup[] getSettings() {return new ISettingsGroup[]{new Settings()};}
    /**
     * Nothing to do here, because the factory is already built inside Settings.set.
     */
    public void notifyAllSettingsDefined() {}
    // end of compliance with ru.sydatro.util.sets.IObjectWithSettings


//--------------------------------------------------

    protected PredefinedConnection createPredefined() {return new PredefinedConnection(this);}
    /**
     * Final, so subclasses change the connection type only through createPredefined. The new
     * connection is passed to the settings manager's apply before it is returned.
     */
    public final PredefinedConnection openPredefined() {
        PredefinedConnection ret = createPredefined();
        SettingsManager.getManager().apply(ret);
        return ret;
    }

    /**
     * Delegates to connFact and wraps any SQLException with the alias. It throws while connFact is
     * null, that is, before all settings have arrived.
     */
    protected Connection open() {
        if (connFact != null) {
            try {
                return connFact.getConnection();
            } catch (SQLException ex) {
                throw new UnexpectedNestedException(this, "Error while opening connection to " + dbAlias, ex);
            }
        } else {
            throw new UnexpectedException(this, "Can not open connection because connFact is null!");
        }
    }
    /**
     * Hands the connection to connFact.doneConnection rather than closing it directly; errors are
     * wrapped the same way as in open.
     */
    protected void close(Connection conn) {
        if (connFact != null) {
            try {
                connFact.doneConnection(conn);
            } catch (SQLException ex) {
                throw new UnexpectedNestedException(this, "Error while closing connection to " + dbAlias, ex);
            }
        } else {
            throw new UnexpectedException(this, "Can not close connection because connFact is null!");
        }
    }

    /**
     * Synchronized on the factory so that concurrent first calls create one instance. The String
     * name is replaced by the instance, so later calls skip loading. Any exception leaves the name
     * in place so the next call tries again, and a null field returns null.
     */
    public synchronized SQLArrayFactory getSQLArrayFactory() {
        if (implementorClass4SQLArrayFactory instanceof String) {
            try {
                implementorClass4SQLArrayFactory = Class.forName((String)implementorClass4SQLArrayFactory).newInstance();
            } catch (Exception ex) {
                throw new UnexpectedNestedException(this, "Error detected while instatiating implementorClass4SQLArrayFactory:" + implementorClass4SQLArrayFactory, ex);
            }
        }
        return (SQLArrayFactory)implementorClass4SQLArrayFactory;
    }
    /**
     * Same lazy loading as getSQLArrayFactory, applied to the struct factory class.
     */
    public synchronized SQLStructFactory getSQLStructFactory() {
        if (implementorClass4SQLStructFactory instanceof String) {
            try {
                implementorClass4SQLStructFactory = Class.forName((String)implementorClass4SQLStructFactory).newInstance();
            } catch (Exception ex) {
                throw new UnexpectedNestedException(this, "Error detected while instatiating implementorClass4SQLStructFactory:" + implementorClass4SQLStructFactory, ex);
            }
        }
        return (SQLStructFactory)implementorClass4SQLStructFactory;
    }

    /**
     * Same lazy loading as getSQLArrayFactory, applied to the LOB factory class.
     */
    public synchronized SQLLOBFactory getSQLLOBFactory() {
        if (implementorClass4SQLLOBFactory instanceof String) {
            try {
                implementorClass4SQLLOBFactory = Class.forName((String)implementorClass4SQLLOBFactory).newInstance();
            } catch (Exception ex) {
                throw new UnexpectedNestedException(this, "Error detected while instatiating implementorClass4SQLLOBFactory:" + implementorClass4SQLLOBFactory, ex);
            }
        }
        return (SQLLOBFactory)implementorClass4SQLLOBFactory;
    }

    /**
     * Same lazy loading. Settings.createFactory calls it, so the logginner is instantiated when
     * the connection factory is built.
     */
    public synchronized JDBCLogginner getJDBCLogginner() {
        if (implementorClass4Logginner instanceof String) {
            try {
                implementorClass4Logginner = Class.forName((String)implementorClass4Logginner).newInstance();
            } catch (Exception ex) {
                throw new UnexpectedNestedException(this, "Error detected while instatiating implementorClass4Logginner:" + implementorClass4Logginner, ex);
            }
        }
        return (JDBCLogginner)implementorClass4Logginner;
    }

    /**
     * Returns null until Settings has received all settings.
     */
    public CustConnFactory getCustConnFactory() {
        return connFact;
    }

    /**
     * Appends the alias to Object's default string.
     */
    public String toString(){
        return super.toString() + " for database named " + dbAlias;
    }

}
