/*
 * Reads and writes identity records through stored procedures in the cfg database, using a DBStore
 * opened in the constructor and a DBAccess built on it. getAllIdentities lists every key row,
 * keeps the rows whose version is 2, and rebuilds each one by calling getIdentity with its serial
 * number. getIdentity reads the first result row of a second procedure into a new Identity built
 * from login, certificate and private key. insertIdentity calls a third procedure to create the
 * row, takes the generated key from its output parameters, then writes the certificate, public key
 * and private key as separate text columns keyed by it.
 */
package com.selmezo.security.identity.fetcher.rdbms;

import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see IdentityFetcher
 */
public class JDBCIdentityFetcher implements IdentityFetcher {
    /**
     * Used by all three methods to run stored procedures and write text columns; it is only set at
     * the end of the constructor.
     */
    public DBAccess access = null;
    /**
     * Connection holder opened in the constructor; insertIdentity also reads its database user
     * name as the login for new rows.
     */
    public DBStore store = null;

    public  JDBCIdentityFetcher(String url, String dbUsername, String dbUserpswd, String driverName)
            throws SecuritySystemException {
        // The store is opened before DBAccess is built on it, so if open throws, the constructor
        // exits and access is never set.
        store = new DBStore() ;
        store.open(url, dbUsername, dbUserpswd, driverName);
        access = new DBAccess(store);
    }


    /**
     * Gets all version 2 identities stored in the DB.
     */
    public  Identity[] getAllIdentities() throws SecuritySystemException {
        Identity[] ret = null;
        // The listing procedure takes no inputs, so a null input array is passed; its only
        // declared output is an error message.
        DBStoredProcInput inParam[]= null;
        DBStoredProcOutput outparam[]= new DBStoredProcOutput[1];
        outparam[0] = new DBStoredProcOutput("errMsg", java.sql.Types.VARCHAR);
        // Starts at 32 and grows by 32, since the number of matching rows is not known until the
        // results are read.
        Vector v = new Vector(32,32);

        DBStoredProcResult result = access.execute("cfg", "lp_get_all_keys1",
                inParam, outparam);

        Hashtable[] resValue = result.getResults();

        // each row is resolved into a full identity through its serial number
        for (int i = 0; i < resValue.length; i++) {
            String  login=null;
            Object resObj = null;
            // A row with no Integer version keeps this default and is still fetched.
            int version = 2; // defaults to version 2
            String serialNumber = null;

            resObj = resValue[i].get("login");
            if (resObj instanceof String) {
                login =  (String) resObj;
            }

            resObj = resValue[i].get("version");
            if (resObj instanceof Integer) {
                version =  ((Integer) resObj).intValue();
            }

            // A missing or non-String serial leaves serialNumber null, so getIdentity throws
            // IdentityNotFoundException and the row is dropped.
            resObj = resValue[i].get("serial");
            if (resObj instanceof String) {
                serialNumber =  (String) resObj;
            }

            // Each kept row costs one more procedure call; a failed lookup is swallowed, so the
            // result can hold fewer entries than there are version 2 rows.
            if (version == 2)  {
                try {
                    Identity id = getIdentity(serialNumber);
                    if (id != null) v.add(id);
                }
                catch (IdentityNotFoundException ide) {}
            }
        }

        // Example: three rows, two of version 2, one of which fails lookup, give a one-element
        // array; no rows give an empty array, never null.
        ret = new Identity[v.size()];
        v.toArray(ret);
        return ret;
    }


     /**
      * Looks up one identity by serial number and builds it only from the first result row; String
      * columns are turned into bytes with getBytes in the platform default charset, other values
      * are cast to byte arrays.
      */
     public Identity getIdentity(String serialNumber) throws IdentityNotFoundException {
        // A null serial fails at once, without a database call.
        if (serialNumber == null) {
            throw new IdentityNotFoundException("identity not found, serial number is null");
        }
        DBStoredProcInput[] inParam = new DBStoredProcInput[1];
        inParam[0] = new DBStoredProcInput(serialNumber, java.sql.Types.VARCHAR);
        DBStoredProcOutput[] outparam = new DBStoredProcOutput[1];
        outparam[0] = new DBStoredProcOutput("errMsg", java.sql.Types.VARCHAR);

        int version;

        try {
            DBStoredProcResult result = access.execute("cfg", "lp_get_current_keys2",
                    inParam, outparam);

            Hashtable[] resValue = result.getResults();

            Object resObj = null;

            byte [] cert = null;
            String login = null;
            byte [] keysPriv = null;

            resObj = resValue[0].get("login");
            if (resObj instanceof String)
                login = (String) resObj;

            resObj = resValue[0].get("version");
            if (resObj instanceof Integer)
                version = ((Integer) resObj).intValue();

            resObj = resValue[0].get("issuer_name");
            if (resObj instanceof String) {
                if (((String) resObj).length() != 0)
                    ((String) resObj).getBytes();
            }
            else {
                byte[] issuerName = (byte[]) resObj;
            }

            // An empty String leaves cert null; a non-String value, including null for a missing
            // column, is cast directly to byte[].
            resObj = resValue[0].get("cert");
            if (resObj instanceof String) {
                if (((String) resObj).length() != 0)
                    cert = ((String) resObj).getBytes();
            }
            else {
               cert = (byte[]) resObj;
            }

            resObj = resValue[0].get("public_key");
            if (resObj instanceof String) {
                if (((String) resObj).length() != 0)
                    ((String) resObj).getBytes();
            }
            else {
                byte[] keysPub = (byte[]) resObj;
            }

            // Same rule as the certificate: empty text gives null, anything else non-String is
            // cast to byte[].
            resObj = resValue[0].get("private_key");
            if (resObj instanceof String) {
                if (((String) resObj).length() != 0)
                    keysPriv = ((String) resObj).getBytes();
            }
            else {
                keysPriv = (byte[]) resObj;
            }

            return new Identity(login, cert, keysPriv, null);
        }
        catch (SecuritySystemException e) {
            Identity ide = new Identity();
            ide.setSerialNumber(serialNumber);
            throw new IdentityNotFoundException(ide);
    	}
    }


    /**
     * Creates a version 2 key row and then fills its certificate and key columns; the procedure
     * must return objKey, because the follow-up writes are keyed by it.
     */
    public void insertIdentity(Identity identity) throws SecuritySystemException {
        DBStoredProcInput[] inParam = new DBStoredProcInput[6];

        inParam[0] = new DBStoredProcInput(identity.getName(),java.sql.Types.VARCHAR);
        // Version is fixed at 2, the only version getAllIdentities keeps.
        inParam[1] = new DBStoredProcInput(new Integer(2),java.sql.Types.NUMERIC);
        // Formatted as month name, day, year and 12-hour time with an AM/PM marker in the default
        // locale, then passed as text with a TIMESTAMP type.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mmaaa");
        String expirationDate = sdf.format(identity.getExpirationDate());
        inParam[2] = new DBStoredProcInput (expirationDate, java.sql.Types.TIMESTAMP);
        inParam[3] = new DBStoredProcInput(identity.getSerialNumber(), java.sql.Types.VARBINARY);
        inParam[4] = new DBStoredProcInput(identity.getIssuerName(), java.sql.Types.VARBINARY);
        // The stored login is the database user of the store, not the identity's own name.
        inParam[5] = new DBStoredProcInput(store.getDBUserName(), java.sql.Types.VARCHAR); //login name

        DBStoredProcOutput[] outparam = new DBStoredProcOutput[2];
        outparam[0] = new DBStoredProcOutput("objKey", java.sql.Types.NUMERIC);
        outparam[1] = new DBStoredProcOutput("errMsg", java.sql.Types.VARCHAR);

        DBStoredProcResult result = access.execute("cfg", "lp_inst_keys3", inParam, outparam);
        Hashtable[] resValue = result.getResults();
        Hashtable resp = result.getOutParam();

        // objKey goes through toString, so whatever numeric object the driver returns becomes the
        // BigDecimal key used below.
        BigDecimal keysId = new BigDecimal(resp.get("objKey").toString());

        // Each of the three columns is written only when present, so a null part leaves that
        // column as the procedure created it.
        if (identity.getCertificate() != null) {
            access.writeText("cfg", "keys", "keys_id", keysId, "cert", identity.getCertificate());
        }

        if (identity.getPublicKey() != null) {
            access.writeText("cfg", "keys", "keys_id", keysId, "public_key", identity.getPublicKey());
        }

        if (identity.getPrivateKey() != null) {
            access.writeText("cfg", "keys", "keys_id", keysId, "private_key", identity.getPrivateKey());
        }
    }

} //class
