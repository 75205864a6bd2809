package ru.sydatro.db.defined.apps;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.sydatro.db.defined.DBMSConnector;
import ru.sydatro.db.defined.PredefinedConnFactory;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.env.ApplicationEnvironment;
import ru.sydatro.env.ApplicationEnvironmentException;

/**
 * <p>
 * Приложение, которое работает с базой данных.
 * В {@link DatabaseApplEnv} хранятся все соединения, открытые
 * приложением, и по завершении работы приложения ({@link #done()})
 * все они закрываются.
 * </p>
 */
public abstract class DatabaseApplEnv
    extends ApplicationEnvironment
{
  /**
   * Connection id is alias + delimiter + name, e.g. "main" and "SingleConn" give
   * "main_|_SingleConn".
   */
  protected static final String CONN_ID_DELIM = "_|_";

  protected final HashMap openedConnections; 

  protected DatabaseApplEnv( )
    throws ApplicationEnvironmentException, IOException
  {
    // Installs the connector globally before any connection is requested; the casts to
    // DAEConnection below depend on this connector being the current one.
    new DAEConnector( );
    openedConnections = new HashMap( );
  } // DatabaseApplEnv

  /**
   * Listener of data base connections
   * open/close actions.
   */
  public interface ConnectionsListener
      extends ApplicationEnvironment.EnvListener
  {
    void notifyConnectionOpened(
      DatabaseApplEnv env, PredefinedConnection conn );
    void notifyConnectionClosed(
      DatabaseApplEnv env, PredefinedConnection conn );
  } // interface ConnectionsListener

  public void addConnectionsListener( ConnectionsListener l )
  { envListeners.add( ConnectionsListener.class, l ); }

  public void removeConnectionsListener( ConnectionsListener l )
  { envListeners.remove( ConnectionsListener.class, l ); }

  protected void fireConnectionAction(
    boolean opened, PredefinedConnection conn )
  {
    Object [] listeners = envListeners.getListenerList( );
    // The array holds class/listener pairs, walked from the end, so the listener added last is
    // notified first.
    for ( int i = listeners.length - 2; i >= 0; i -= 2 )
      if ( listeners [ i ] == ConnectionsListener.class )
      {
        ConnectionsListener l =
          ( ConnectionsListener ) listeners [ i + 1 ];
        if ( opened )
          l.notifyConnectionOpened( this, conn );
        else
          l.notifyConnectionClosed( this, conn );
      }
  } // fireConnectionAction

  /**
   * Получение соединений {@link PredefinedConnection},
   * открытых приложением. При закрытии соединение удаляется
   * из этой мапы, поэтому сами {@link PredefinedConnection}
   * лучше не запоминать, а каждый раз запрашивать заново.
   * 
   * @return {@link Map} идентификаторов соединений
   * в соединения {@link PredefinedConnection}.
   * 
   * @see #getConnection(String, String)
   */
  public Map getOpenedConnections( )
  { return openedConnections; }

  /**
   * Генерация идентификатора для соединения {@link PredefinedConnection}
   * с указанием alias`а DBMS и имени самого подключения {@link PredefinedConnection}.
   */
  protected String getConnectionID( String dbmsAlias, String connName )
  { return dbmsAlias + CONN_ID_DELIM + connName; }

  /**
   * Создание нового {@link PredefinedConnection}.
   * Данный метод вызывается из метода {@link #getConnection(String, String)},
   * когда соединение с данным идентификатором ещё не открыто. Стандартная
   * реализация - получение подключения из
   * {@link ru.sydatro.db.defined.DBMSConnector#getConnectionFactory(String)}.
   * После вызова данного метода новое соединение автоматически записывается в
   * {@link #openedConnections}.
   * 
   * @param dbmsAlias alias DBMS.
   * @param connName имя подключения {@link PredefinedConnection}.
   * @param connID идентификатор {@link PredefinedConnection},
   * сгенерированный из имени DBMS и имени соединения.
   * 
   * @return новое соединение {@link PredefinedConnection}
   */
  protected synchronized PredefinedConnection createConnection(
    String dbmsAlias, String connName, String connID )
  {
    DAEConnection ret = ( DAEConnection )
      DBMSConnector.getDBMSConnector( ).getConnectionFactory( dbmsAlias ).
        openPredefined( );
    // The name must be set so that DAEConnection.close() can find this entry in openedConnections.
    ret.name = connName;
    return ret;
  } // createConnection

  /**
   * Вызывается непосредственно перед закрытием соединения.
   * Стандартная реализация ничего не делает.
   * 
   * @param connID идентификатор закрываемого {@link PredefinedConnection}.
   * 
   * @param conn закрываемое {@link PredefinedConnection}.
   */
  protected synchronized void beforeConnectionClose(
    String connID, PredefinedConnection conn )
  { }

  /**
   * Получение соединения {@link PredefinedConnection},
   * по alias`у DBMS. Так же для работы нам нужно имя соединения.
   * <p>
   * Для случаев, когда требуемое соединение ещё не открыто,
   * оно создаётся методом {@link #createConnection(String, String, String)}.
   * После создания соединение записывается в {@link #openedConnections} и
   * выполняется метод {@link #fireConnectionAction(boolean, PredefinedConnection)}.
   * </p>
   * 
   * @param dbmsAlias alias DBMS.
   * @param connName имя соединения {@link PredefinedConnection}.
   * 
   * @return соединение с БД {@link PredefinedConnection}
   */
  public synchronized PredefinedConnection getConnection(
    String dbmsAlias, String connName )
  {
    String connID = getConnectionID( dbmsAlias, connName );
    PredefinedConnection ret = ( PredefinedConnection )
      openedConnections.get( connID );
    if ( ret == null )
    {
      // A connection is created and announced only once per id; later calls return the stored one.
      ret = createConnection( dbmsAlias, connName, connID );
      openedConnections.put( connID, ret );
      fireConnectionAction( true, ret );
    } 
    return ret;
  } // getConnection( String, String )

  /**
   * Закрытие соединения с БД, при закрытии оно удаляется
   * из коллекции {@link #getOpenedConnections()}.
   *
   * @param dbmsAlias alias DBMS.
   * @param connName имя соединения {@link PredefinedConnection}.
   *
   * @return <code>true</code>, если соединение было открыто и закрыто,
   * <code>false</code>, если такого открытого соединения нет.
   */
  public final synchronized boolean closeConnection( 
    String dbmsAlias, String connName )
  {
    String connID = getConnectionID( dbmsAlias, connName );
    // Removed before closing, so a second close of the same id returns false.
    DAEConnection ret = ( DAEConnection )
      openedConnections.remove( connID );
    if ( ret != null )
    {
      beforeConnectionClose( connID, ret );
      ret.daeClose( );
      fireConnectionAction( false, ret );
      return true;
    }
    else
      return false;
  } // closeConnection

  /**
   * Получение логина/пароля, которые использовались
   * для создания соединения.
   */
  public String [ ] getConnLogin( String dbmsAlias )
  {
    PredefinedConnFactory pcf =
      DBMSConnector.getDBMSConnector( ).getConnectionFactory( dbmsAlias );
    return new String [ ]
      {
        pcf.getCustConnFactory( ).getUserName( ),
        pcf.getCustConnFactory( ).getUserPassword( )
      };
  } // getConnLogin

  /**
   * В этом методе попросту закрываются все открытые соединения.
   * Для каждого сначала вызывается
   * {@link #beforeConnectionClose(String, PredefinedConnection)}
   * с соответствующим идентификатором, после чего соединение закрывается.
   */
  public final synchronized void dropConnections( )
  {
    // Unlike closeConnection, this does not notify listeners of the closes.
    Iterator it;
    for ( it = openedConnections.entrySet( ).iterator( ); it.hasNext( ); )
    {
      Map.Entry e = ( Map.Entry ) it.next( );
      DAEConnection conn = ( DAEConnection ) e.getValue( );
      beforeConnectionClose( e.getKey( ).toString( ), conn );
      conn.daeClose( );
      // Removal through the iterator is required; removing from the map inside the loop would
      // break the iteration.
      it.remove( );
    } // for
    // Both calls are only requests to the JVM.
    System.gc( );
    System.runFinalization( );
  } // dropConnections

  /**
   * {@inheritDoc}
   * <p>
   * В {@link DatabaseApplEnv} данный метод закрывает все соединения,
   * которые использовались приложением.
   * </p>
   */
  public void done( )
  { dropConnections( ); }
  /**
   * Closes connections still open when the environment is garbage-collected.
   */
  public void finalize( ) throws Throwable
  {
    done( );
    super.finalize( );
  } // finalize

  // This class must be a DBMSConnector to create application
  // specific connection factories.
  private class DAEConnector extends DBMSConnector
  {
    DAEConnector( )
    {
      // Replaces the global connector with this one on construction.
      setDBMSConnector( this );
    }
    public String getSettingsName( )
    {
      // Uses the base class's settings name, so settings are found under the same name as for
      // DBMSConnector.
      return DBMSConnector.class.getName( );
    }
    protected PredefinedConnFactory createFactory( String dbmsAlias )
    {
      return new DAEConnFactory( dbmsAlias );
    }
  } // class DAEConnector

  // This class must be a PredefinedConnFactory to create
  // application specific connections.
  private class DAEConnFactory extends PredefinedConnFactory
  {
    DAEConnFactory( String dbmsAlias )
    { super( dbmsAlias ); }
    public String getSettingsName( )
    {
      // Same "_4_" + alias pattern as PredefinedConnection.getSettingsName.
      return PredefinedConnFactory.class.getName( )
             + "_4_" + dbAlias;
    }
    protected PredefinedConnection createPredefined( )
    {
      return new DAEConnection( this );
    }
  } // DAEConnFactory

  // This class must be PredefinedConnection to apply
  // application-specific functionality.
  static private int daeConnSeq = 0;
  private class DAEConnection extends PredefinedConnection
  {
    private final int seqNum = ++daeConnSeq;
    String name;
    DAEConnection( DAEConnFactory connFact )
    { super( connFact ); }
    public String getSettingsName( )
    {
      // Same "_4_" + alias pattern as PredefinedConnection.getSettingsName, under the base class
      // name.
      return PredefinedConnection.class.getName( ) + "_4_" + getDbAlias( );
    }
    /**
     * If this connection is no longer in the map, closeConnection returns false and nothing is
     * closed.
     */
    public void close( )
    {
      // Закрываем через окружение, чтобы соединение
      // было удалено из списка открытых.
      closeConnection( getPredefinedConnFactory( ).dbAlias, name );
    } // close
    /**
     * Calls the base close directly; calling close() here would loop back through closeConnection.
     */
    void daeClose( )
    { super.close( ); }
    public String toString( )
    { return super.toString( ) + ", named=" + name + ", seq=" + seqNum; }
  } // DAEConnection

} // class DatabaseApplEnv
