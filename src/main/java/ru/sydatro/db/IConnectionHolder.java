/*
 * Supplies a JDBC connection to code that needs one, without saying where it comes from.
 */
package ru.sydatro.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionHolder {
    Connection getConnection() throws SQLException;
}
