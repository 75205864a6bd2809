/*
 * Holds one connection given at construction and returns that same connection on every call.
 */
package ru.sydatro.db;

import java.sql.Connection;

public class SimpleConnectionHolder implements IConnectionHolder {
    private final Connection conn;

    public SimpleConnectionHolder(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }
}
