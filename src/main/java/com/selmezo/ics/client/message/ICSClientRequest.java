/*
 * Models a client-side request message whose values live as named string fields in the inherited
 * field store, read and written through getField and setField under fixed lower-case keys. Most
 * members are one-line accessors over those keys, and a few setters turn Calendar, Date, int,
 * boolean or URL values into text first. Beyond that, the class edits the comma-separated
 * application list and builds a 22-digit request id from a JVM-wide, strictly increasing
 * millisecond tick and the local host address. It also appends the library's own version string to
 * client_lib_version and merges a parsed byte message into itself. toString stamps the version
 * field before delegating, so rendering a request also changes it.
 */
package com.selmezo.ics.client.message;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A request whose state is the inherited keyed field store plus an optional link to the client
 * that made it.
 */
public class ICSClientRequest
            extends com.selmezo.ics.base.message.ICSRequest implements java.io.Serializable
{

    /**
     * Copy of the last id built by generateRequestID; getRequestID does not read this member but
     * the request_id field, which is set at the same moment.
     */
    protected String requestID = null;
    /**
     * Transient, so Java serialization leaves it out and a deserialized request has it null.
     */
    protected transient com.selmezo.ics.client.ICSClient client = null;

    /**
     * Built once at class load by joining the JVM vendor, JVM version, OS name and OS version with
     * a fixed tail, giving the shape vendor/version/os/osversion/-/Java/3.7.12. A system property
     * that is absent appears as the text null. The version setters append this string and use
     * endsWith on it to tell whether it is already present.
     */
    public static final String clientVersion = System.getProperty("java.vendor") + "/" + System.getProperty("java.version")
            + "/" + System.getProperty("os.name") + "/" + System.getProperty("os.version") + "/" + "-" + "/" + "Java" + "/"
            + "3.7.12";
    /**
     * Last value handed out by newTick, shared by every instance in the JVM; it starts at the
     * class-load time, so ticks only ever move forward from there.
     */
    private static long lastTick = System.currentTimeMillis();
    /**
     * Monitor guarding every read and write of lastTick inside newTick.
     */
    private static Object lastTickLock = new Object();

    /**
     * Leaves client null; fields are filled afterwards through the setters or parse.
     */
    public ICSClientRequest()
        throws com.selmezo.ics.base.exception.ICSException
    {
    }

    /**
     * Keeps the client reference only; no field is written here.
     */
    public ICSClientRequest(com.selmezo.ics.client.ICSClient client)
        throws com.selmezo.ics.base.exception.ICSException
    {
        this.client = client;
    }

    /**
     * Builds the comma-separated ics_applications list: a null or empty list becomes just appName,
     * otherwise appName is appended after a comma unless indexOf finds its text anywhere in the
     * current list. For example, adding b to a gives a,b, and adding b again leaves a,b unchanged.
     */
    public void addApplication(String appName)
    {
        String applications = getApplicationList();
        if(applications == null || applications.equals(""))
            setApplicationList(appName);
        else
        if(applications.indexOf(appName) == -1)
            setApplicationList(applications + "," + appName);
    }

    // Request id: 12 digits of a unique millisecond tick followed by 10 digits of the local IP address as a number.
    private void generateRequestID()
        throws UnknownHostException
    {
        // Reads the address bytes as an unsigned big-endian number; the signum 1 keeps a high
        // first byte from making the value negative, and toString yields its decimal digits.
        BigInteger ip = new BigInteger(1, InetAddress.getLocalHost().getAddress());
        String ipString = ip.toString();
        // Short numbers get leading zeros up to exactly 10 digits, for example 12345 becomes
        // 0000012345.
        if(ipString.length() < 10)
            ipString = "0000000000".substring(ipString.length()) + ipString;
        // Longer numbers, such as those from a 16-byte address, keep only their last 10 digits.
        if(ipString.length() > 10)
            ipString = ipString.substring(ipString.length() - 10, ipString.length());
        // newTick hands out a different value on every call in this JVM, so two requests generated
        // in the same millisecond still get different time digits.
        String timeString = String.valueOf(newTick());
        if(timeString.length() < 12)
            timeString = "000000000000".substring(timeString.length()) + timeString;
        // Millisecond clock values today have 13 digits, so this normally drops the leading digit:
        // 1234567890123 becomes 234567890123.
        if(timeString.length() > 12)
            timeString = timeString.substring(timeString.length() - 12, timeString.length());
        // The fixed widths make the id 22 characters every time, time digits first; the member and
        // the request_id field receive the same value.
        requestID = timeString + ipString;
        setField("request_id", requestID);
    }

    /**
     * Every getter from here to getUserPO returns the raw string stored under its key, with no
     * parsing or default, except getClientLibraryVersion, which also stamps the version field.
     */
    public String getAVS()
    {
        return getField("avs");
    }

    public String getAmountExponent()
    {
        return getField("amount_exponent");
    }

    public String getApplicationList()
    {
        return getField("ics_applications");
    }

    public String getAuthRequestId(String requestId)
    {
        return getField("auth_request_id");
    }

    public String getBCBillToAuth()
    {
        return getField("bc_bill_to_auth");
    }

    public String getBCBillToDept()
    {
        return getField("bc_bill_to_dept");
    }

    public String getBCCustomerNo()
    {
        return getField("bc_customer_number");
    }

    public String getBCCustomerPO()
    {
        return getField("bc_customer_po");
    }

    public String getBCOptA1()
    {
        return getField("bc_opta1");
    }

    public String getBCOptA2()
    {
        return getField("bc_opta2");
    }

    public String getBCOptA3()
    {
        return getField("bc_opta3");
    }

    public String getBCOptA4()
    {
        return getField("bc_opta4");
    }

    public String getBCOptDate1()
    {
        return getField("bc_opt_date1");
    }

    public String getBCOptDate2()
    {
        return getField("bc_opt_date2");
    }

    public String getBCOptDate3()
    {
        return getField("bc_opt_date3");
    }

    public String getBCOrderedBy()
    {
        return getField("bc_ordered_by");
    }

    public String getBCPhone2()
    {
        return getField("bc_phone2");
    }

    public String getBCShipBillTo()
    {
        return getField("bc_ship_bill_to");
    }

    public String getBCShipService()
    {
        return getField("bc_ship_service");
    }

    public String getBCTerms()
    {
        return getField("bc_terms");
    }

    public String getBank()
    {
        return getField("bank");
    }

    public String getBillAddress1()
    {
        return getField("bill_address1");
    }

    public String getBillAddress2()
    {
        return getField("bill_address2");
    }

    public String getBillAddress3()
    {
        return getField("bill_address3");
    }

    public String getBillCity()
    {
        return getField("bill_city");
    }

    public String getBillCountry()
    {
        return getField("bill_country");
    }

    public String getBillRequestId(String requestId)
    {
        return getField("bill_request_id");
    }

    public String getBillState()
    {
        return getField("bill_state");
    }

    public String getBillZip()
    {
        return getField("bill_zip");
    }

    public String getBitsourcePublicKey()
    {
        return getField("bitsource_public_key");
    }

    public String getCSPassword()
    {
        return getField("cs_passwd");
    }

    /**
     * When client_lib_version is already present, setClientLibraryVersion() appends clientVersion
     * to it if it is missing; when the field is absent nothing is written. Either way the returned
     * value is the class constant clientVersion, not the stored field text.
     */
    public String getClientLibraryVersion()
    {
        String ver = getField("client_lib_version");
        if(ver != null)
            setClientLibraryVersion();
        return clientVersion;
    }

    public String getCompanyName()
    {
        return getField("company_name");
    }

    public String getCompanyURL()
    {
        return getField("company_url");
    }

    public String getContactEmail()
    {
        return getField("contact_email");
    }

    public String getContactFirstName()
    {
        return getField("contact_firstname");
    }

    public String getContactLastName()
    {
        return getField("contact_lastname");
    }

    public String getContactPhone()
    {
        return getField("contact_phone");
    }

    public String getContactTitle()
    {
        return getField("contact_title");
    }

    public String getCreditReasonCode()
    {
        return getField("credit_reason_code");
    }

    public String getCreditReasonMessage()
    {
        return getField("credit_reason_msg");
    }

    public String getCurrency()
    {
        return getField("currency");
    }

    public String getCustomerCreditCardExpirationMonth()
    {
        return getField("customer_cc_expmo");
    }

    public String getCustomerCreditCardExpirationYear()
    {
        return getField("customer_cc_expyr");
    }

    public String getCustomerCreditCardNumber()
    {
        return getField("customer_cc_number");
    }

    public String getCustomerEmailAddress()
    {
        return getField("customer_email");
    }

    public String getCustomerFax()
    {
        return getField("customer_fax");
    }

    public String getCustomerFirstName()
    {
        return getField("customer_firstname");
    }

    public String getCustomerHostName()
    {
        return getField("customer_hostname");
    }

    public String getCustomerIPAddress()
    {
        return getField("customer_ipaddress");
    }

    public String getCustomerLastName()
    {
        return getField("customer_lastname");
    }

    public String getCustomerPhone()
    {
        return getField("customer_phone");
    }

    public String getCustomerType()
    {
        return getField("customer_type");
    }

    public String getDBAName()
    {
        return getField("dba_name");
    }

    public String getDisableAVS()
    {
        return getField("disable_avs");
    }

    public String getDistributorServerHost()
    {
        return getField("distributor_server_host");
    }

    public String getEdiscreetCreditCardExpiration()
    {
        return getField("ediscreet_cc_expyr");
    }

    public String getEdiscreetCreditCardExpirationMonth()
    {
        return getField("ediscreet_cc_expmo");
    }

    public String getEdiscreetCustomerCreditCardNumber()
    {
        return getField("ediscreet_cc_number");
    }

    public String getFDCMID()
    {
        return getField("fdc_mid");
    }

    public String getFDCTID()
    {
        return getField("fdc_tid");
    }

    public String getHTTPBrowserEmail()
    {
        return getField("http_browser_email");
    }

    public String getHTTPBrowserType()
    {
        return getField("http_browser_type");
    }

    public String getHTTPProxy()
    {
        return getField("http_proxy");
    }

    public String getHTTPProxyPassword()
    {
        return getField("http_proxy_password");
    }

    public String getHTTPProxyUsername()
    {
        return getField("http_proxy_username");
    }

    public String getICSAltApplications()
    {
        return getField("ics_alt_applications");
    }

    public String getISOCode()
    {
        return getField("iso_code");
    }

    public String getLanguage()
    {
        return getField("language");
    }

    public String getMerchantCert()
    {
        return getField("merchant_cert");
    }

    public String getMerchantCertFile()
    {
        return getField("merchant_cert_file");
    }

    public String getMerchantID()
    {
        return getField("merchant_id");
    }

    public String getMerchantLogin()
    {
        return getField("merchant_login");
    }

    public String getMerchantPrivateKey()
    {
        return getField("merchant_private_key");
    }

    public String getMerchantPrivateKeyFile()
    {
        return getField("merchant_private_key_file");
    }

    public String getMerchantRefNo()
    {
        return getField("merchant_ref_number");
    }

    public String getMerchantType()
    {
        return getField("merchant_type");
    }

    public String getNexus()
    {
        return getField("nexus");
    }

    public String getNotifyComment()
    {
        return getField("notify_comment");
    }

    public String getNotifyEmail()
    {
        return getField("notify_email");
    }

    public String getOrderNumber()
    {
        return getField("order_number");
    }

    public String getPTechDivNo()
    {
        return getField("ptech_div_number");
    }

    public String getPlatform()
    {
        return getField("platform");
    }

    public String getProjectManagerEmail()
    {
        return getField("project_mgr_email");
    }

    public String getProjectManagerFirstName()
    {
        return getField("project_mgr_firstname");
    }

    public String getProjectManagerLastName()
    {
        return getField("project_mgr_lastname");
    }

    public String getProjectManagerPhone()
    {
        return getField("project_mgr_phone");
    }

    public String getReportEmail()
    {
        return getField("report_email");
    }

    public String getRequestDate()
    {
        return getField("request_date");
    }

    public String getRequestID()
    {
        return getField("request_id");
    }

    public String getRequestKey()
    {
        return getField("request_key");
    }

    public String getRetryEnabled()
    {
        return getField("retry_enabled");
    }

    public String getRetryStart()
    {
        return getField("retry_start");
    }

    public String getSenderID()
    {
        return getField("sender_id");
    }

    public String getServerCert()
    {
        return getField("server_cert");
    }

    public String getServerCertFile()
    {
        return getField("server_cert_file");
    }

    public String getServerHost()
    {
        return getField("server_host");
    }

    public String getServerPort()
    {
        return getField("server_port");
    }

    public String getShipToAddress1()
    {
        return getField("ship_to_address1");
    }

    public String getShipToAddress2()
    {
        return getField("ship_to_address2");
    }

    public String getShipToAddress3()
    {
        return getField("ship_to_address3");
    }

    public String getShipToCity()
    {
        return getField("ship_to_city");
    }

    public String getShipToCountry()
    {
        return getField("ship_to_country");
    }

    public String getShipToFirstName()
    {
        return getField("ship_to_firstname");
    }

    public String getShipToLastName()
    {
        return getField("ship_to_lastname");
    }

    public String getShipToState()
    {
        return getField("ship_to_state");
    }

    public String getShipToZip()
    {
        return getField("ship_to_zip");
    }

    public String getShipmentCarrier()
    {
        return getField("shipment_carrier");
    }

    public String getShipmentDate()
    {
        return getField("shipment_date");
    }

    public String getShipmentTrackingNumber()
    {
        return getField("shipment_tracking_number");
    }

    public String getTechContactEmail()
    {
        return getField("tech_contact_email");
    }

    public String getTechContactFirstName()
    {
        return getField("tech_contact_firstname");
    }

    public String getTechContactLastName()
    {
        return getField("tech_contact_lastname");
    }

    public String getTechContactPhone()
    {
        return getField("tech_contact_phone");
    }

    public String getTimeout()
    {
        return getField("timeout");
    }

    public String getUserPO()
    {
        return getField("user_po");
    }

    // Current time in milliseconds, bumped so that every call returns a strictly larger value.
    private static long newTick()
    {
        // The clock is read before taking the lock, and the comparison inside the lock decides the
        // value, so a reading that lags another thread's update still ends above lastTick.
        long theTick = System.currentTimeMillis();
        synchronized(lastTickLock)
        {
            // A same or earlier reading, including one from a clock set backwards, takes one past
            // the last value. With lastTick 999 and two calls both reading 1000, the first returns
            // 1000 and the second 1001; once the clock passes lastTick, real readings are used
            // again.
            if(theTick <= lastTick)
                theTick = lastTick + 1L;
            // Stored under the same lock so the next caller compares against this value.
            lastTick = theTick;
        }
        return theTick;
    }

    public void parse(byte r[], String enc)
        throws com.selmezo.ics.base.exception.ICSException
    {
        // Parses the raw bytes in encoding enc into a separate ICSRequest. Its field table is then
        // copied with putAll into the table getHashtable returns, so keys present in the parsed
        // message overwrite existing values and keys set only here stay. Offers are replaced as a
        // whole by the parsed ones, not merged.
        com.selmezo.ics.base.message.ICSRequest icsReq = com.selmezo.ics.base.message.ICSRequest.parseICSRequest(r, enc);
        Hashtable hashtable = getHashtable();
        hashtable.putAll(icsReq.getHashtable());
        setAllOffers(icsReq.getAllOffers());
    }

    /**
     * Cuts the first occurrence of appName's text out of ics_applications and then repairs the
     * commas it leaves. Returns false and changes nothing when the list is null or does not
     * contain the text.
     */
    public boolean removeApplication(String appName)
    {
        String applications = getField("ics_applications");
        int index = applications == null ? -1 : applications.indexOf(appName);
        if(index == -1)
            return false;
        int len = appName.length();
        // Removes the name only, and the separator next to it is handled below: a,b,c minus b
        // gives a,,c.
        applications = applications.substring(0, index) + applications.substring(index + len);
        // Removing the first entry leaves a leading comma: a,b minus a gives ,b, trimmed to b.
        if(applications.startsWith(","))
            applications = applications.substring(1);
        // A middle removal leaves one doubled comma, and dropping one of the pair turns a,,c into
        // a,c. Only the first ,, in the list is collapsed.
        if((index = applications.indexOf(",,")) != -1)
            applications = applications.substring(0, index) + applications.substring(index + 1);
        // Removing the last entry leaves a trailing comma, so a,b minus b gives a, which becomes
        // a. Removing the only entry leaves an empty string, which is stored as is.
        if(applications.endsWith(","))
            applications = applications.substring(0, applications.length() - 1);
        setApplicationList(applications);
        return true;
    }

    /**
     * Most setters from here on store their String argument unchanged under the key its getter
     * reads; the ones that convert or combine values are commented where they occur.
     */
    public void setAVS(String string)
    {
        setField("avs", string);
    }

    public void setAmountExponent(String string)
    {
        setField("amount_exponent", string);
    }

    public void setApplicationList(String string)
    {
        setField("ics_applications", string);
    }

    public void setAuthRequestId(String string)
    {
        setField("auth_request_id", string);
    }

    public void setBCBillToAuth(String string)
    {
        setField("bc_bill_to_auth", string);
    }

    public void setBCBillToDept(String string)
    {
        setField("bc_bill_to_dept", string);
    }

    public void setBCCustomerNo(String string)
    {
        setField("bc_customer_number", string);
    }

    public void setBCCustomerPO(String string)
    {
        setField("bc_customer_po", string);
    }

    public void setBCOptA1(String string)
    {
        setField("bc_opta1", string);
    }

    public void setBCOptA2(String string)
    {
        setField("bc_opta2", string);
    }

    public void setBCOptA3(String string)
    {
        setField("bc_opta3", string);
    }

    public void setBCOptA4(String string)
    {
        setField("bc_opta4", string);
    }

    public void setBCOptDate1(String string)
    {
        setField("bc_opt_date1", string);
    }

    public void setBCOptDate2(String string)
    {
        setField("bc_opt_date2", string);
    }

    public void setBCOptDate3(String string)
    {
        setField("bc_opt_date3", string);
    }

    public void setBCOrderedBy(String string)
    {
        setField("bc_ordered_by", string);
    }

    public void setBCPhone2(String string)
    {
        setField("bc_phone2", string);
    }

    public void setBCShipBillTo(String string)
    {
        setField("bc_ship_bill_to", string);
    }

    public void setBCShipService(String string)
    {
        setField("bc_ship_service", string);
    }

    public void setBCTerms(String string)
    {
        setField("bc_terms", string);
    }

    public void setBank(String string)
    {
        setField("bank", string);
    }

    public void setBillAddress1(String string)
    {
        setField("bill_address1", string);
    }

    public void setBillAddress2(String string)
    {
        setField("bill_address2", string);
    }

    public void setBillAddress3(String string)
    {
        setField("bill_address3", string);
    }

    public void setBillCity(String string)
    {
        setField("bill_city", string);
    }

    public void setBillCountry(String string)
    {
        setField("bill_country", string);
    }

    public void setBillRequestId(String string)
    {
        setField("bill_request_id", string);
    }

    public void setBillState(String string)
    {
        setField("bill_state", string);
    }

    public void setBillZip(String string)
    {
        setField("bill_zip", string);
    }

    public void setBitsourcePublicKey(String string)
    {
        setField("bitsource_public_key", string);
    }

    public void setCSPassword(String string)
    {
        setField("cs_passwd", string);
    }

    /**
     * Stamps client_lib_version so that it ends with clientVersion. An absent field gets
     * clientVersion alone, and a field lacking it gets it appended through the String overload. A
     * field already ending with it is left untouched, so repeated calls from toString and
     * getClientLibraryVersion never append it twice.
     */
    public void setClientLibraryVersion()
    {
        String ver = getField("client_lib_version");
        if(ver == null)
            setClientLibraryVersion(clientVersion);
        else
        if(!ver.endsWith(clientVersion))
            setClientLibraryVersion(ver);
    }

    /**
     * Stores endVer followed by clientVersion, joined by a slash unless endVer already ends with
     * one. A null endVer stores clientVersion alone, and a value already ending with clientVersion
     * is stored unchanged. For example, App/2 becomes App/2/ then clientVersion, while App/
     * becomes App/ then clientVersion.
     */
    public void setClientLibraryVersion(String endVer)
    {
        if(endVer == null)
            setField("client_lib_version", clientVersion);
        else
        if(!endVer.endsWith(clientVersion))
        {
            String suffix = "/";
            if(endVer.endsWith("/"))
                suffix = "";
            setField("client_lib_version", endVer + suffix + clientVersion);
        } else
        {
            setField("client_lib_version", endVer);
        }
    }

    public void setCompanyName(String string)
    {
        setField("company_name", string);
    }

    public void setCompanyURL(String string)
    {
        setField("company_url", string);
    }

    public void setContactEmail(String string)
    {
        setField("contact_email", string);
    }

    public void setContactFirstName(String string)
    {
        setField("contact_firstname", string);
    }

    public void setContactLastName(String string)
    {
        setField("contact_lastname", string);
    }

    public void setContactPhone(String string)
    {
        setField("contact_phone", string);
    }

    public void setContactTitle(String string)
    {
        setField("contact_title", string);
    }

    public void setCreditReasonCode(String string)
    {
        setField("credit_reason_code", string);
    }

    public void setCreditReasonMessage(String string)
    {
        setField("credit_reason_msg", string);
    }

    public void setCurrency(String string)
    {
        setField("currency", string);
    }

    public void setCustomerCreditCardExpiration(Calendar cal)
    {
        // MONTH counts from zero, hence the +1, so January is stored as 1. YEAR is stored in full,
        // for example 2030 rather than 30.
        setCustomerCreditCardExpirationMonth(cal.get(Calendar.MONTH) + 1);
        setCustomerCreditCardExpirationYear(cal.get(Calendar.YEAR));
    }

    public void setCustomerCreditCardExpirationMonth(int month)
    {
        String monthText = Integer.toString(month);
        // Pads a one-character result to two digits: 3 gives 03 because "00".substring(1) supplies
        // one zero, while 11 is stored as 11.
        if(monthText.length() < 2)
            monthText = "00".substring(2 - monthText.length()) + monthText;
        setCustomerCreditCardExpirationMonth(monthText);
    }

    public void setCustomerCreditCardExpirationMonth(String string)
    {
        setField("customer_cc_expmo", string);
    }

    public void setCustomerCreditCardExpirationYear(int year)
    {
        // Writes plain decimal with no padding, so 2030 stays 2030 and 5 is stored as 5.
        setField("customer_cc_expyr", Integer.toString(year));
    }

    public void setCustomerCreditCardExpirationYear(String string)
    {
        setField("customer_cc_expyr", string);
    }

    public void setCustomerCreditCardNumber(String string)
    {
        setField("customer_cc_number", string);
    }

    public void setCustomerEmailAddress(String string)
    {
        setField("customer_email", string);
    }

    public void setCustomerFax(String string)
    {
        setField("customer_fax", string);
    }

    public void setCustomerFirstName(String string)
    {
        setField("customer_firstname", string);
    }

    public void setCustomerHostName(String string)
    {
        setField("customer_hostname", string);
    }

    public void setCustomerIPAddress(String string)
    {
        setField("customer_ipaddress", string);
    }

    public void setCustomerLastName(String string)
    {
        setField("customer_lastname", string);
    }

    public void setCustomerPhone(String string)
    {
        setField("customer_phone", string);
    }

    public void setCustomerType(String string)
    {
        setField("customer_type", string);
    }

    public void setDBAName(String string)
    {
        setField("dba_name", string);
    }

    public void setDisableAVS(String string)
    {
        setField("disable_avs", string);
    }

    public void setDisableAVS(boolean setting)
    {
        // Stores the lowercase text true or false under disable_avs, the same key the String
        // overload writes.
        if(setting)
            setField("disable_avs", "true");
        else
            setField("disable_avs", "false");
    }

    public void setDistributorServerHost(String string)
    {
        setField("distributor_server_host", string);
    }

    public void setEdiscreetCreditCardExpiration(String string)
    {
        setField("ediscreet_cc_expyr", string);
    }

    public void setEdiscreetCreditCardExpirationMonth(String string)
    {
        setField("ediscreet_cc_expmo", string);
    }

    public void setEdiscreetCustomerCreditCardNumber(String string)
    {
        setField("ediscreet_cc_number", string);
    }

    public void setFDCMID(String string)
    {
        setField("fdc_mid", string);
    }

    public void setFDCTID(String string)
    {
        setField("fdc_tid", string);
    }

    public void setHTTPBrowserEmail(String string)
    {
        setField("http_browser_email", string);
    }

    public void setHTTPBrowserType(String string)
    {
        setField("http_browser_type", string);
    }

    public void setHTTPProxy(String string)
    {
        setField("http_proxy", string);
    }

    public void setHTTPProxy(URL u)
    {
        // Stores the URL's full text form; a null URL throws NullPointerException from the
        // toString call.
        setField("http_proxy", u.toString());
    }

    public void setHTTPProxyPassword(String string)
    {
        setField("http_proxy_password", string);
    }

    public void setHTTPProxyUsername(String string)
    {
        setField("http_proxy_username", string);
    }

    public void setICSAltApplications(String string)
    {
        setField("ics_alt_applications", string);
    }

    public void setISOCode(String string)
    {
        setField("iso_code", string);
    }

    public void setLanguage(String string)
    {
        setField("language", string);
    }

    public void setMcashCompanyAccount(String string)
    {
        // The mcash setters that follow have no matching getters in this class. Apart from the
        // Date overload of setMcashMessageExpirationDate, each one stores its string unchanged
        // under a key starting with mcash_.
        setField("mcash_co_account", string);
    }

    public void setMcashCompanyKey(String string)
    {
        setField("mcash_co_key", string);
    }

    public void setMcashCompanyName(String string)
    {
        setField("mcash_co_name", string);
    }

    public void setMcashCompanyOfferURL(String string)
    {
        setField("mcash_co_offer_url", string);
    }

    public void setMcashCompanyProductID(String string)
    {
        setField("mcash_co_product_id", string);
    }

    public void setMcashMessageData(String string)
    {
        setField("mcash_msg_data", string);
    }

    public void setMcashMessageEcho(String string)
    {
        setField("mcash_msg_echo", string);
    }

    public void setMcashMessageExpirationDate(String string)
    {
        setField("mcash_msg_expire", string);
    }

    public void setMcashMessageExpirationDate(Date dt)
    {
        // A new formatter per call avoids sharing a SimpleDateFormat between threads. Day and
        // month names are English, and the time zone is the default one.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // The z letter writes the default time zone's short name after the time.
        String dateText = sdf.format(dt);
        setField("mcash_msg_expire", dateText);
    }

    public void setMcashMessageID(String string)
    {
        setField("mcash_msg_id", string);
    }

    public void setMcashMessageNotify(String string)
    {
        setField("mcash_msg_notify", string);
    }

    public void setMcashMessageURL(String string)
    {
        setField("mcash_msg_url", string);
    }

    public void setMcashMintSecretKey(String string)
    {
        setField("mcash_mint_secret", string);
    }

    public void setMcashMintTimeout(String string)
    {
        setField("mcash_mint_timeout", string);
    }

    public void setMcashMintWindow(String string)
    {
        setField("mcash_mint_window", string);
    }

    public void setMcashPaymentAction(String string)
    {
        setField("mcash_pay_action", string);
    }

    public void setMcashPaymentReadme(String string)
    {
        setField("mcash_pay_readme", string);
    }

    public void setMcashTicket(String string)
    {
        setField("mcash_ticket", string);
    }

    public void setMcashUserID(String string)
    {
        setField("mcash_usr_id", string);
    }

    public void setMcashUserPassword(String string)
    {
        setField("mcash_usr_password", string);
    }

    public void setMcashUserPaymentAddress(String string)
    {
        setField("mcash_usr_pay_addr", string);
    }

    public void setMcashUserPaymentCountry(String string)
    {
        setField("mcash_usr_pay_country", string);
    }

    public void setMcashUserPaymentNote(String string)
    {
        setField("mcash_usr_pay_note", string);
    }

    public void setMcashUserPaymentPassword(String string)
    {
        setField("mcash_usr_pay_password", string);
    }

    public void setMcashUserPaymentReadme(String string)
    {
        setField("mcash_usr_pay_readme", string);
    }

    public void setMerchantCert(String string)
    {
        setField("merchant_cert", string);
    }

    public void setMerchantCertFile(String string)
    {
        setField("merchant_cert_file", string);
    }

    public void setMerchantID(String string)
    {
        setField("merchant_id", string);
    }

    public void setMerchantLogin(String string)
    {
        setField("merchant_login", string);
    }

    public void setMerchantPrivateKey(String string)
    {
        setField("merchant_private_key", string);
    }

    public void setMerchantPrivateKeyFile(String string)
    {
        setField("merchant_private_key_file", string);
    }

    public void setMerchantRefNo(String string)
    {
        setField("merchant_ref_number", string);
    }

    public void setMerchantType(String string)
    {
        setField("merchant_type", string);
    }

    public void setNexus(String string)
    {
        setField("nexus", string);
    }

    public void setNotifyComment(String string)
    {
        setField("notify_comment", string);
    }

    public void setNotifyEmail(String string)
    {
        setField("notify_email", string);
    }

    public void setOrderNumber(String string)
    {
        setField("order_number", string);
    }

    public void setPTechDivNo(String string)
    {
        setField("ptech_div_number", string);
    }

    public void setPlatform(String string)
    {
        setField("platform", string);
    }

    public void setProjectManagerEmail(String string)
    {
        setField("project_mgr_email", string);
    }

    public void setProjectManagerFirstName(String string)
    {
        setField("project_mgr_firstname", string);
    }

    public void setProjectManagerLastName(String string)
    {
        setField("project_mgr_lastname", string);
    }

    public void setProjectManagerPhone(String string)
    {
        setField("project_mgr_phone", string);
    }

    public void setReportEmail(String string)
    {
        setField("report_email", string);
    }

    public void setRequestDate()
    {
        // Formats the current moment as a two-digit month, a two-digit day and a four-digit year
        // separated by slashes, in the default time zone. A new formatter per call keeps callers
        // from sharing one SimpleDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateText = sdf.format(new Date());
        setField("request_date", dateText);
    }

    public void setRequestDate(String string)
    {
        setField("request_date", string);
    }

    public void setRequestDate(Date dt)
    {
        // Same month/day/year text as setRequestDate(), for the given date; the time of day is
        // dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateText = sdf.format(dt);
        setField("request_date", dateText);
    }

    public void setRequestID()
        throws UnknownHostException
    {
        // An id already present in request_id is kept, whether it was generated earlier or copied
        // in from a parsed message, so calling this again never changes an existing id.
        if(getRequestID() != null)
            return;
        // Up to three attempts. The first two UnknownHostException failures each cost a 500 ms
        // pause and the third is rethrown, so a failing host lookup delays the caller about one
        // second before the exception.
        int tries = 1;
        do
            try
            {
                generateRequestID();
                // Logs only when an earlier attempt failed, recording how many attempts it took.
                if(tries > 1)
                    com.selmezo.ics.client.Logger.debugLog(1, "setRequestID required " + tries + " tries");
                return;
            }
            catch(UnknownHostException e)
            {
                if(tries >= 3)
                    throw e;
                try
                {
                    Thread.sleep(500L);
                }
                catch(InterruptedException ignored) { }
                tries++;
            }
        while(true);
    }

    public void setRequestKey(String string)
    {
        setField("request_key", string);
    }

    public void setRetryEnabled(String string)
    {
        setField("retry_enabled", string);
    }

    public void setRetryRequest(String value)
    {
        setField("retry_request", value);
    }

    public void setRetryStart(String string)
    {
        setField("retry_start", string);
    }

    public void setSenderID(String string)
    {
        setField("sender_id", string);
    }

    public void setServerCert(String string)
    {
        setField("server_cert", string);
    }

    public void setServerCertFile(String string)
    {
        setField("server_cert_file", string);
    }

    public void setServerHost(String string)
    {
        setField("server_host", string);
    }

    public void setServerPort(int port)
    {
        // Stores the port as decimal text under the same server_port key the String overload
        // writes, so 8080 becomes "8080".
        setField("server_port", Integer.toString(port));
    }

    public void setServerPort(String string)
    {
        setField("server_port", string);
    }

    public void setShipToAddress1(String string)
    {
        setField("ship_to_address1", string);
    }

    public void setShipToAddress2(String string)
    {
        setField("ship_to_address2", string);
    }

    public void setShipToAddress3(String string)
    {
        setField("ship_to_address3", string);
    }

    public void setShipToCity(String string)
    {
        setField("ship_to_city", string);
    }

    public void setShipToCountry(String string)
    {
        setField("ship_to_country", string);
    }

    public void setShipToFirstName(String string)
    {
        setField("ship_to_firstname", string);
    }

    public void setShipToLastName(String string)
    {
        setField("ship_to_lastname", string);
    }

    public void setShipToState(String string)
    {
        setField("ship_to_state", string);
    }

    public void setShipToZip(String string)
    {
        setField("ship_to_zip", string);
    }

    public void setShipmentCarrier(String string)
    {
        setField("shipment_carrier", string);
    }

    public void setShipmentDate(String string)
    {
        setField("shipment_date", string);
    }

    public void setShipmentTrackingNumber(String string)
    {
        setField("shipment_tracking_number", string);
    }

    public void setTechContactEmail(String string)
    {
        setField("tech_contact_email", string);
    }

    public void setTechContactFirstName(String string)
    {
        setField("tech_contact_firstname", string);
    }

    public void setTechContactLastName(String string)
    {
        setField("tech_contact_lastname", string);
    }

    public void setTechContactPhone(String string)
    {
        setField("tech_contact_phone", string);
    }

    public void setTimeout(String string)
    {
        setField("timeout", string);
    }

    public void setUserPO(String string)
    {
        setField("user_po", string);
    }

    public String toString()
    {
        // Stamps client_lib_version before delegating, so the field is in place before the base
        // class renders the request; calling toString therefore modifies the request.
        setClientLibraryVersion();
        return super.toString();
    }

}
