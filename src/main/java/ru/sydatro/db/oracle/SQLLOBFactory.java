/*
 * Creates temporary Oracle BLOBs and CLOBs by running a small PL/SQL block that calls
 * DBMS_LOB.createTemporary and returns the locator through out parameter 1, then fills it with the
 * given data via LobUtils.
 */
package ru.sydatro.db.oracle;

import java.io.IOException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import ru.sydatro.db.LobUtils;

public class SQLLOBFactory implements ru.sydatro.db.SQLLOBFactory {

    /**
     * The two callable statements are reused while calls keep passing the same connection; a
     * different connection closes them and prepares new ones.
     */
    private Connection lastConn;
    private CallableStatement blobCS, clobCS;
    private void prepareStatements(final Connection conn) throws SQLException {
        if(conn.equals(lastConn)) return;
        if(blobCS != null)
            try {blobCS.close(); clobCS.close();}
            catch(final SQLException ex) {/*nothing to do*/}
        blobCS = conn.prepareCall("declare b BLOB; begin DBMS_LOB.createTemporary(b, true); :1 := b; end;");
        clobCS = conn.prepareCall("declare c CLOB; begin DBMS_LOB.createTemporary(c, true); :1 := c; end;");
        lastConn = conn;
    }

    public Blob createBlob(final Connection conn, final byte[] blobData) throws SQLException, IOException {
        prepareStatements(conn);
        blobCS.registerOutParameter(1, Types.BLOB);
        blobCS.execute();
        // The returned LOB starts empty; the data is written into it before it is handed back.
        final Blob ret = blobCS.getBlob(1);
        LobUtils.get().putBytes2Blob(ret, blobData);
        return ret;
    }

    public Clob createClob(final Connection conn, final String clobData) throws SQLException, IOException {
        prepareStatements(conn);
        clobCS.registerOutParameter(1, Types.CLOB);
        clobCS.execute();
        final Clob ret = clobCS.getClob(1);
        LobUtils.get().putString2Clob(ret, clobData);
        return ret;
    }

}
