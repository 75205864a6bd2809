/*
 * Binds DatabaseApplEnv to one DBMS alias, fixed at construction either as the only alias the
 * DBMSConnector reports or as a given alias that must exist. Connections are then fetched and
 * closed by name alone, and the no-argument forms use SINGLE_CONN_NAME.
 */
package ru.sydatro.db.defined.apps;

import java.io.IOException;
import java.util.Arrays;

import ru.sydatro.UnexpectedException;
import ru.sydatro.db.defined.DBMSConnector;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.env.ApplicationEnvironmentException;

/**
 * {@link DatabaseApplEnv} with single predefined data base connection.
 */
public abstract class SingleConnApplEnv extends DatabaseApplEnv
{
  // Only single connection.
  static protected final String SINGLE_CONN_NAME = "SingleConn";

  protected final String dbmsAlias;

  protected SingleConnApplEnv( )
    throws ApplicationEnvironmentException, IOException
  {
    String [] dbmsAliases =
      DBMSConnector.getDBMSConnector( ).getDbmsAliases( );
    // An empty alias list fails here just as a longer one does, so the index 0 read below always
    // exists.
    if ( dbmsAliases.length != 1 )
      throw new UnexpectedException( this,
        "Ошибка: должно быть определено только одно соединение "
        + "с БД, а обнаружено " + Arrays.asList( dbmsAliases ) );
    dbmsAlias = dbmsAliases [ 0 ];
  } // SingleConnApplEnv ( )

  protected SingleConnApplEnv( String dbmsAlias )
    throws ApplicationEnvironmentException, IOException
  {
    if ( DBMSConnector.getDBMSConnector( ).isDMBSAliasExists( dbmsAlias ) )
      this.dbmsAlias = dbmsAlias;
    else
      throw new UnexpectedException( this,
          "База данных с alias-ом - "+ dbmsAlias + " не обнаружена!" );
  } // SingleConnApplEnv ( String)


  /**
   * The same name returns the same open connection until it is dropped.
   */
  public synchronized PredefinedConnection getConnection( String connName )
  { return super.getConnection( dbmsAlias, connName ); }

  public synchronized PredefinedConnection getConnection( )
  { return getConnection( SINGLE_CONN_NAME ); }


  public synchronized void dropConnection( String connName )
  {
    // The boolean result is discarded, so an unknown or already closed name does nothing.
    closeConnection( dbmsAlias, connName );
  } // dropConnection( String)

  public synchronized void dropConnection( )
  {
    dropConnection( SINGLE_CONN_NAME );
  }

} // class SingleConnApplEnv
