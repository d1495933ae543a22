package com.selmezo.security.identity.fetcher.rdbms;

import com.selmezo.security.exception.SecuritySystemException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs stored procedures and column writes over the connection of a DBStore.
 */
public class DBAccess {
    private final DBStore store;

    public DBAccess(DBStore store) {
        this.store = store;
    }

    /**
     * Calls db.proc with the in parameters followed by the out parameters, and returns the rows
     * of its first result set and its out values. A database error, including one the procedure
     * raises, becomes a SecuritySystemException.
     */
    public DBStoredProcResult execute(String db, String proc, DBStoredProcInput[] in,
            DBStoredProcOutput[] out) throws SecuritySystemException {
        int nIn = in == null ? 0 : in.length;
        int nOut = out == null ? 0 : out.length;
        StringBuilder call = new StringBuilder("{call " + db + "." + proc + "(");
        for (int i = 0; i < nIn + nOut; i++)
            call.append(i == 0 ? "?" : ",?");
        try (CallableStatement cs = store.getConnection().prepareCall(call + ")}")) {
            // a value goes as it is (the procedure converts text such as a date); the type types a null
            for (int i = 0; i < nIn; i++) {
                if (in[i].value == null)
                    cs.setNull(i + 1, in[i].sqlType);
                else
                    cs.setObject(i + 1, in[i].value);
            }
            for (int i = 0; i < nOut; i++)
                cs.registerOutParameter(nIn + i + 1, out[i].sqlType);

            Vector<Hashtable<String, Object>> rows = new Vector<>();
            if (cs.execute()) {
                try (ResultSet rs = cs.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Hashtable<String, Object> row = new Hashtable<>();
                        for (int c = 1; c <= md.getColumnCount(); c++)
                            put(row, md.getColumnLabel(c), rs.getObject(c));
                        rows.add(row);
                    }
                }
            }
            Hashtable<String, Object> outValues = new Hashtable<>();
            for (int i = 0; i < nOut; i++)
                put(outValues, out[i].name, cs.getObject(nIn + i + 1));
            return new DBStoredProcResult(rows.toArray(new Hashtable[0]), outValues);
        }
        catch (SQLException e) {
            throw new SecuritySystemException(db + "." + proc + ": " + e.getMessage());
        }
    }

    /**
     * Writes data into the text or blob column col of the row of db.table whose keyCol is key.
     */
    public void writeText(String db, String table, String keyCol, BigDecimal key, String col,
            byte[] data) throws SecuritySystemException {
        String sql = "UPDATE `" + db + "`.`" + table + "` SET `" + col + "` = ? WHERE `" + keyCol + "` = ?";
        try (PreparedStatement ps = store.getConnection().prepareStatement(sql)) {
            ps.setBytes(1, data);
            ps.setBigDecimal(2, key);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            throw new SecuritySystemException(db + "." + table + "." + col + ": " + e.getMessage());
        }
    }

    // Hashtable takes no null; a blob column is handed out as its bytes.
    private static void put(Hashtable<String, Object> map, String name, Object value)
            throws SQLException {
        if (value instanceof Blob)
            value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        if (value != null)
            map.put(name, value);
    }
}
