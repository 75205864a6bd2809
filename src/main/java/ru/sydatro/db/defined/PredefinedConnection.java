package ru.sydatro.db.defined;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.IConnectionHolder;
import ru.sydatro.db.StatementsPool;
import ru.sydatro.util.colls.idents.AbstractIntegerIdentifiable;
import ru.sydatro.util.sets.IObjectWithSettingsMutable;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.ISettingsGroupDesc;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;

/**
 * Connection opened by a {@link PredefinedConnFactory}, which keeps
 * named SQL statements of its users in a {@link StatementsPool}.
 */
public class PredefinedConnection extends AbstractIntegerIdentifiable
    implements
      IObjectWithSettingsMutable,
      IConnectionHolder
{

  /**
   * We use this date as special mark
   * of not deleted table/row data.
   */
  protected static final Date NOT_DELETED_DATE_MARK;
  
  /**
   * Checks if the given date is the
   * not deleted data mark.
   *
   * @param d a date value.
   */
  static public boolean isDateNDMark( Date d )
  {
    // Compares exact millisecond instants, so only a date equal to the mark down to the
    // millisecond matches; null gives false.
    return NOT_DELETED_DATE_MARK.equals( d );
  }

  static {
    // Built in the JVM's default time zone, so the instant of the mark depends on that zone; dates
    // stored under another zone will not match.
    Calendar c = Calendar.getInstance( );
    // Month is zero-based, so 0 is January: the mark is 1 January 3000, 00:00:00.
    c.set( 3000, 0, 1, 0, 0, 0 );
    // set(...) leaves milliseconds from the current time, so they are cleared here; otherwise
    // equals in isDateNDMark would almost never match.
    c.set( Calendar.MILLISECOND, 0 );
    NOT_DELETED_DATE_MARK = c.getTime( );
  } // static

  /**
   * Shared by all instances; the first connection gets id 1.
   */
  static private int idSequence = 0;
  /**
   * Joins user name and statement name into the pool key, e.g. user "orders" and statement
   * "select" give "orders~select".
   */
  static private final char NAMES_DELIM = '~';

  protected final PredefinedConnFactory factory;
  protected final StatementsPool statementsPool;
  private Connection connection;

  /**
   * Keyed by user name, with StatementsSetter values; two user objects with the same name share
   * one entry, and the first one registered is kept.
   */
  protected final HashMap users = new HashMap( );
  private final Set grpListeners;

  /** Creates new {@link PredefinedConnection}. */
  protected PredefinedConnection( PredefinedConnFactory factory )
  {
    super( ++idSequence );
    this.factory = factory;
    // Called from the constructor, so a subclass override runs before the subclass's own fields
    // are initialized.
    statementsPool = createStatementsPool( );
    grpListeners = new HashSet( 4 );
  }

  public StatementsPool getStatementsPool( )
  { return statementsPool; }

  public void addSettingsGroupListener( Listener l )
  { grpListeners.add( l ); }
  public void removeSettingsGroupListener( Listener l )
  { grpListeners.remove( l ); }
  protected void fireSettingsGroupAdded( StatementsSetter g )
  {
    // Iterates the set directly; a listener must not add or remove listeners while being notified.
    for ( Iterator it = grpListeners.iterator( ); it.hasNext( ); )
    {
      Listener l = ( Listener ) it.next( );
      l.notifySettingsGroupAdded( this, g );
    }
  } // fireSettingsGroupAdded

  /**
   * Opens lazily, once per connection; after close() resets the field, the next call opens a new
   * one.
   */
  public synchronized Connection getConnection( )
  {
    if ( connection == null )
      connection = factory.open( );
    return connection;
  }

  public PredefinedConnFactory getPredefinedConnFactory( )
  { return factory; }

  protected StatementsPool createStatementsPool( )
  { return new StatementsPool( this ); }

  public String getSettingsName( )
  { return getClass( ).getName( ) + "_4_" + getDbAlias( ); }

  public String getDbAlias( )
  { return factory.dbAlias; }

  public void forgetAllUsers( ) throws SQLException
  {
    // Users are cleared even if the pool fails to forget its statements.
    try { statementsPool.forgetAllStatements( ); }
    finally { users.clear( ); }
  } // forgetAllUsers

  public void close( )
  {
    try
    {
      // Users and statements are dropped before the JDBC connection is handed back to the factory,
      // which gets it back even if dropping them fails.
      try
      {
        forgetAllUsers( );
        statementsPool.closeAllStatements( );
      }
      finally { factory.close( connection ); }
      // SQLExceptions from any of these steps are discarded, and the field is always reset, so
      // later calls reopen.
    }
    catch ( SQLException ex )
    { }
    finally { connection = null; }
  } // close

  /**
   * Exposes one user's statements as a settings group; values are read from and written to the
   * pool under the user-prefixed name.
   */
  private class StatementsSetter implements ISettingsGroup
  {
    private final IPredefinedConnUser user;

    public StatementsSetter( IPredefinedConnUser user )
    { this.user = user; }

    public ISettingsGroupDesc getSetsGroupDesc( )
    {
      return new ISettingsGroupDesc( )
      {
        public String getSettingsGroupName( )
        { return user.getPreConnUserName( ); }

        public SettingDescription[] getSettingsDescriptions( )
        { return user.getSqlStatementsDescriptions( ); }

      }; // new ISettingsGroupDesc( )
    } // getSetsGroupDesc

    public Object get( SettingDescription setDesc )
    {
      return statementsPool.getStatementSource(
        createFullStatementName(
          user.getPreConnUserName( ),
          setDesc.getName( ) ),
        false );
    } // get

    public void set( SettingDescription setDesc, Object value )
    {
      // A null value throws NullPointerException here.
      statementsPool.addStatement(
        createFullStatementName(
          user.getPreConnUserName( ), setDesc.getName( ) ),
        value.toString( ) );
    } // set

    /**
     * Equality and hash follow the wrapped user, matching the one-entry-per-user rule of users.
     */
    public int hashCode( )
    { return user.hashCode( ); }
    public boolean equals( Object o )
    {
      if ( this == o )
        return true;
      if ( o instanceof StatementsSetter )
        return user.equals( ( (StatementsSetter) o ).user );
      return false;
    } // equals
  
  } // class StatementsSetter

  public ISettingsGroup [] getSettings( )
  {
    // One group per registered user; an empty array when no user is registered.
    return ( ISettingsGroup[] ) users.values( ).toArray( ISettingsGroup.EMPTY_ARRAY );
  }

  public void notifyAllSettingsDefined( )
  { }

  private static String createFullStatementName(
    String connUserName, String statementName )
  {
    return connUserName
           + NAMES_DELIM
           + statementName;
  } // createFullStatementName

  /**
   * Returns false and does nothing for a name already registered.
   */
  public synchronized boolean addUser( IPredefinedConnUser user )
  {
    String userName = user.getPreConnUserName( );
    if ( !users.containsKey( userName ) )
    {
      StatementsSetter ss =  new StatementsSetter( user );
      // The user is recorded before its statements are loaded, so a repeated call during loading
      // returns false.
      users.put( userName, ss );

      // Добавляем требуемые данному пользователю выражения
      // со значениями, взятыми из SettingsManager`а.
      addAllUserStatements( user );
      // Listeners see the group only after its statements are in the pool.
      fireSettingsGroupAdded( ss );
      return true;
    }
    else
      return false;
  } // addUser

  /**
   * Statements with no value in the SettingsManager are skipped, so the pool may lack some of the
   * user's statements.
   */
  protected void addAllUserStatements( IPredefinedConnUser user )
  {
    SettingDescription [ ] sqlDescs = 
      user.getSqlStatementsDescriptions( );
    SettingsManager sm = SettingsManager.getManager( );
    String myName = getSettingsName( );
    String userName = user.getPreConnUserName( );

    // Выполняем инициализацию SettingsManager`а этим подключением.
    sm.apply( this );
    // Перебираем все требуемые пользователем значения,
    // добавляем их (если они заданы в SettingsManager)
    // в настройки к коннектору
    // (а на самом деле - в StatementsPool,
    // хранимый коннектором).
    for ( int i = 0; i < sqlDescs.length; i++ )
    {
      String name =
        createFullStatementName( userName, sqlDescs[ i ].getName( ) );
      // Values are looked up by this connection's settings name, the user name and the
      // description.
      Object statementVal =
        sm.getValue( myName, userName, sqlDescs[ i ] );
      if ( statementVal != null )
        statementsPool.addStatement( name, statementVal.toString( ) );
    } // for
  } // addAllUserStatements

  public synchronized boolean isUserKnown( IPredefinedConnUser user )
  { return users.containsKey( user.getPreConnUserName( ) ); }

  public String getStatementSource(
    IPredefinedConnUser user, String statementName )
  {
    // Registers the user first, so its statements are loaded before the lookup.
    addUser( user );
    return statementsPool.getStatementSource(
      ensureStatementPooled( user, statementName ), false );
  }

  public PreparedStatement openStatement(
    IPredefinedConnUser user, String statementName )
    throws SQLException
  { 
    addUser( user );
    return statementsPool.openStatement(
      ensureStatementPooled( user, statementName ) );
  }

  /**
   * В том случае, если в результате вызова {@link #addUser(IPredefinedConnUser)}
   * {@link #addAllUserStatements(IPredefinedConnUser)}  отработал до конца,
   * а пул выражений так и не увидел данного выражения, значит, что нельзя
   * было найти данное выражение на этапе инициализации (обычно - это если
   * расширение {@link IPredefinedConnUser} добавилось в уже запущенном
   * приложении). Для повторной регистрации всех выражений есть
   * {@link #addAllUserStatements(IPredefinedConnUser)}, но уже в свете
   * ситуации - её можно и не запускать, если мы убедимся, что всё уже
   * инициализированно.
   */
  protected String ensureStatementPooled(
    IPredefinedConnUser user, String statementName )
  {
    // Нужно проверить, знает ли пул данное выражение.
    // А собственно и всё.
    String stmtName =
      createFullStatementName( user.getPreConnUserName( ), statementName );
    // A missing statement reloads all of this user's statements; if the manager never defines it,
    // this reload repeats on every call.
    if ( !statementsPool.isStatementExists( stmtName ) )
    {
      System.out.println( "Добавляем ещё статементов для\n"
          + "user.getPreConnUserName()=" + user.getPreConnUserName( )
          + ", statementName=" + statementName );
      addAllUserStatements( user );
    }
    return stmtName;
  }

  public void closeStatement(
    IPredefinedConnUser user, String statementName )
    throws SQLException
  {
    // Does not register the user, so an unknown user's name is passed to the pool unchanged.
    statementsPool.closeStatement(
      createFullStatementName(
        user.getPreConnUserName( ), statementName ) );
  }

  public void openAllKnownStatements( ) throws SQLException
  { statementsPool.openAllStatements( ); }

  public boolean isStatementCallable(
    IPredefinedConnUser user, String statementName )
  {
    addUser( user );
    return statementsPool.isStatementCallable(
      createFullStatementName(
        user.getPreConnUserName( ), statementName ) );
  }

  private void notifyUsersAboutBeforeEndTransaction( boolean isCommit )
  {
    // Users are notified in HashMap order, which is unspecified.
    for ( Iterator it = users.values( ).iterator( ); it.hasNext( ); )
    {
      IPredefinedConnUser user = ( (StatementsSetter) it.next( ) ).user;
      user.beforeEndTransaction( isCommit );
    } // for
  } // notifyUsersAboutBeforeEndTransaction

  public void commit( ) throws SQLException
  {
    // Does nothing if the JDBC connection was never opened.
    if ( connection != null )
      synchronized ( connection )
      {
        // Users act before the commit, still inside the transaction; an exception from a user
        // prevents the commit.
        notifyUsersAboutBeforeEndTransaction( true );
        connection.commit( );
      }
  } // commit

  public void optimisticCommit( )
  {
    // Turns the checked SQLException into an unchecked one for callers that cannot handle it.
    try { commit( ); }
    catch ( SQLException ex )
    {
      throw new UnexpectedNestedException(
          this, "Error while committing transaction.", ex );
    }
  } // optimisticCommit

  public void rollback( ) throws SQLException
  {
    if ( connection != null )
      synchronized ( connection )
      {
        notifyUsersAboutBeforeEndTransaction( false );
        connection.rollback( );
      }
  } // rollback

  public void optimisticRollback( )
  {
    try { rollback( ); }
    catch ( SQLException ex )
    {
      throw new UnexpectedNestedException(
          this, "Error while rolling back transaction.", ex );
    }
  } // optimisticRollback


  //////// SQL EXTENSIONS /////////

  // Inherit Doc.
  public Array createArray( Object arrayTypeID, Object arrayData )
    throws SQLException
  {
    if ( arrayData instanceof SQLData [] )
      ;
    return factory.getSQLArrayFactory( ).createArray(
      getConnection( ), arrayTypeID, arrayData );
  } // createArray

  // Inherit Doc.
  public Object getArrayTypeID( Array arr ) throws SQLException
  { return factory.getSQLArrayFactory( ).getArrayTypeID( arr ); }

  // Inherit Doc.
  public Struct createStruct(
    Object structTypeID, Object [] structAttributes )
    throws SQLException
  {
    return factory.getSQLStructFactory( ).createStruct(
      getConnection( ), structTypeID, structAttributes );
  } // createStruct

  // Inherit Doc.
  public Object getStructTypeID( Struct struct ) throws SQLException
  { return factory.getSQLStructFactory( ).getStructTypeID( struct ); }

  // Inherit Doc.
  public Blob createBlob( byte [ ] blobData )
    throws SQLException, IOException
  {
    return factory.getSQLLOBFactory( ).createBlob(
      getConnection( ), blobData );
  } // createBlob

  // Inherit Doc.
  public Clob createClob( String clobData )
    throws SQLException, IOException
  {
    return factory.getSQLLOBFactory( ).createClob(
      getConnection( ), clobData );
  } // createClob

  public boolean equals( Object o )
  {
    if ( o == this )
      return true;
    else
    if ( o instanceof PredefinedConnection )
      return super.equals( o );
    else
      return false;
  } // equals

  public String toString( )
  {
    return super.toString( )
           + " from connection factory "
           + getPredefinedConnFactory( ).toString( );
  } // toString

} // class PredefinedConnection
