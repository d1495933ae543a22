package com.selmezo.ics.client.message;

import com.selmezo.ics.base.message.ICSMessage;
import com.selmezo.ics.base.message.ICSMessageParseException;
import com.selmezo.ics.base.message.ICSReply;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

/**
 * ICS reply object
 */
public class ICSClientReply extends ICSReply {

    /**
     * Builds a reply from a reply code, flag and message.
     * @param replyCode
     * @param replyFlag
     * @param replyMessage
     */
    public ICSClientReply(int replyCode,
                          String replyFlag,
                          String replyMessage) {
        // Stores the three values under ics_rcode, ics_rflag and ics_rmsg, the keys read by
        // getReplyFlag and getReplyMessage. The code is stored as Integer.toString text, so 100
        // becomes "100".
        setReplyCode(replyCode);
        setReplyFlag(replyFlag);
        setReplyMessage(replyMessage);
    }
    
    /**
     * Builds a reply from parsed message fields.
     * @param fields
     */
    public ICSClientReply(Hashtable fields) {
        // Field contents come straight from the given table. parseICSClientReply builds this table
        // from a message string.
        super(fields);
    }

    /**
     * Gets the AVS result.
     * @return String The AVS result.
     */
    public String getAVSResults() {
        // Returns the stored string unconverted, like every String getter in this class.
        return getField("auth_auth_avs");
    }

    /**
     * Gets the authorization amount.
     * @return float The authorization amount.
     */
    public float getAuthAmount() {
        // A null field yields 0 rather than an exception, so a missing amount and a zero amount
        // look the same to the caller. Non-numeric or comma-decimal text still throws
        // NumberFormatException from Float.valueOf. A float keeps about seven significant digits,
        // so "12345678.91" reads back as 12345679.
        String x = getField("auth_auth_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }

    /**
     * Gets the authorization code.
     * @return String The authorization code.
     */
    public String getAuthCode() {
        return getField("auth_auth_code");
    }

    /**
     * Gets the authorization time.
     * @return String The authorization time.
     */
    public String getAuthTime() {
        return getField("auth_auth_time");
    }

    /**
     * Gets the bill request time.
     * @return String The bill request time.
     */
    public String getBillRequestTime() {
        return getField("bill_bill_request_time");
    }

    /**
     * Gets the city sales tax amount.
     * @return String The city sales tax amount.
     */
    public String getCityTax() {
        return getField("tax_total_city_tax");
    }

    /**
     * Gets the county sales tax.
     * @return String The county sales tax.
     */
    public String getCountyTax() {
        return getField("tax_total_county_tax");
    }

    /**
     * Gets the credit request time.
     * @return String The credit request time.
     */
    public String getCreditRequestTime() {
        return getField("credit_credit_request_time");
    }

    /**
     * Gets the credit result code.
     * @return String The result code for the credit.
     */
    public String getCreditResult() {
        return getField("credit_credit_result");
    }

    /**
     * Gets the Internet Secure key. This field is only supported by the
     * Payment Offering Host. ICS merchants should use
     * getELCLicenseNumbers.
     * @return String the Internet Secure key.
     */
    public String getCybercashKey() {
        return getField("auth_cybercash_key");
    }

    /**
     * Gets the district sales tax.
     * @return String The district_sales tax.
     */
    public String getDistrictTax() {
        return getField("tax_total_district_tax");
    }

    /**
     * Gets the number of electronic license codes returned in the reply.
     * @return String The number of the electronic license codes.
     */
    public String getELCCount() {
        return getField("elc_elc_count");
    }

    /**
     * Gets the Electronic License Code numbers returned in response to a
     * SOFTWARE_ORDER_REQUEST. It is simply the ELC field of an
     * electronic license code. This is the answer key to the puzzle
     * described in the ELC_PUZZLE field.
     * @return String The license numbers for the electronic code.
     */
    public String getELCLicenseNumbers() {
        return getField("elc_elc_license_numbers");
    }

    /**
     * Gets the amount authenticated by EDiscreet.
     * @return float the amount authenticated by EDiscreet.
     */
    public float getEdiscreetAuthAmount() {
        // Follows the same null-to-0 rule as getAuthAmount. Non-numeric text throws
        // NumberFormatException.
        String x = getField("ediscreet_auth_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }

    /**
     * Gets the EDiscreet auth code
     * @return String The EDiscreet authorization code
     */
    public String getEdiscreetAuthCode()
    {
        return getField("ediscreet_auth_code");
    }
    
    /**
     * Gets the reference number used for the ediscreet authorization.
     * @return String The reference number used for the ediscreet
     * authorization.
     */
    public String getEdiscreetAuthReferenceNumber() {
        return getField("ediscreet_auth_ref_num");
    }

    /**
     * Gets the reply code sent from the Signature Capture Server in
     * response to an EDiscreet authorization request.
     * @return int Reply code sent from the Signature Capture Server.
     */
    public int getEdiscreetAuthReplyCode() {
        // There is no null default here. An absent or non-numeric rcode makes Integer.parseInt
        // throw NumberFormatException, unlike the amount getters, which return 0.
        return Integer.parseInt(getField("ediscreet_auth_rcode"));
    }

    /**
     * Gets the reply flag sent from the Signature Capture Server in
     * response to an EDiscreet authorization request.
     * @return String Reply flag sent from the Signature Capture Server.
     */
    public String getEdiscreetAuthReplyFlag() {
        return getField("ediscreet_auth_rflag");
    }

    /**
     * Gets the reply message sent from the Signature Capture Server in
     * response to an EDiscreet authorization request.
     * @return String Reply message sent from the Signature Capture Server.
     */
    public String getEdiscreetAuthReplyMessage() {
        return getField("ediscreet_auth_rmsg");
    }

    /**
     * Gets the ediscreet authorization time.
     * @return String The ediscreet authorization time.
     */
    public String getEdiscreetAuthTime() {
        return getField("ediscreet_auth_time");
    }

    /**
     * Gets the amount billed by ediscreet.
     * @return float the amount billed by ediscreet.
     */
    public float getEdiscreetBillAmount() {
        // Same null-to-0 rule as getAuthAmount. Unparseable text throws NumberFormatException.
        String x = getField("ediscreet_bill_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }

 	/**
	 * Gets the EDiscreet bill reference number.
	 * @return String The ediscreet bill reference number.
	*/
    public String getEdiscreetBillReferenceNumber() {
        return getField("ediscreet_bill_ref_num");
    }

    /**
     * Gets the reply code sent from the Signature Capture Server in
     * response to an EDiscreet Bill request.
     * @return int Reply code sent from the Signature Capture Server.
     */
    public int getEdiscreetBillReplyCode() {
        // An absent or non-numeric value makes Integer.parseInt throw NumberFormatException. There
        // is no default.
        return Integer.parseInt( getField("ediscreet_bill_rcode") );
    }

    /**
     * Gets the reply flag sent from the Signature Capture Server in
     * response to an EDiscreet bill request.
     * @return String Reply flag sent from the Signature Capture Server.
     */
    public String getEdiscreetBillReplyFlag() {
        return getField("ediscreet_bill_rflag");
    }

    /**
     * Gets the reply message sent from the Signature Capture Server in
     * response to an EDiscreet bill request.
     * @return String Reply message sent from the Signature Capture Server.
     */
    public String getEdiscreetBillReplyMessage() {
        return getField("ediscreet_bill_rmsg");
    }

     /**
     * Gets the Ediscreet bill time.
     * @return String The Ediscreet bill time.
     */
    public String getEdiscreetBillTime() {
        return getField("ediscreet_bill_time");
    }

    /**
     * Gets the amount credited by ediscreet
     * @return float the amount credited by ediscreet.
     */
 	public float getEdiscreetCreditAmount() {
        // Same null-to-0 rule as getAuthAmount. Unparseable text throws NumberFormatException.
        String x = getField("ediscreet_credit_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }

    /**
     * @return credit ref number
     */
    public String getEdiscreetCreditReferenceNumber()
    {
        return getField("ediscreet_credit_ref_num");
    }
    
    /**
     * Gets the reply code sent from the Signature Capture Server in
     * response to an EDiscreet Credit request.
     * @return int Reply code sent from the Signature Capture Server.
     */
    public int getEdiscreetCreditReplyCode() {
        // An absent or non-numeric value makes Integer.parseInt throw NumberFormatException. There
        // is no default.
        return Integer.parseInt(getField("ediscreet_credit_rcode"));
    }
    
    /**
     * Gets the reply flag sent from the Signature Capture Server in
     * response to an EDiscreet credit request.
     * @return String Reply flag sent from the Signature Capture Server.
     */
    public String getEdiscreetCreditReplyFlag() {
        return getField("ediscreet_credit_rflag");
    }
    
    /**
     * Gets the reply message sent from the Signature Capture Server in
     * response to an EDiscreet Credit request.
     * @return String Reply message sent from the Signature Capture Server.
     */
    public String getEdiscreetCreditReplyMessage() {
        return getField("ediscreet_credit_rmsg");
    }
    
    /**
     * Gets ediscreet credit time.
     * @return String Ediscreet credit time.
     */
    public String getEdiscreetCreditTime() {
        return getField("ediscreet_credit_time");
    }
    
    /**
     * Gets the fraud score list for the order.
     * @return String It indicates whether the fraud detection module found
     * a value that should be noted as "suspicious" or that the fraud
     * detection module 'should know about.'
     */
    public String getFraudList() {
        return getField("score_fraud_list");
    }
    
    /**
     * Gets the line gross percent.
     * @return String The line gross percent.
     */
    public String getLineGrossPercent() {
        return getField("line_gross_percent");
    }
    
    /**
     * Gets the line net amount.
     * @return String The line net amount.
     */
    public String getLineNetAmount() {
        return getField("line_net_amount");
    }
    
    /**
     * Gets the line VAT amount.
     * @return String Value added tax for the individual line (offer).
     */
    public String getLineVATAmount() {
        return getField("line_vat_amount");
    }
    
    /**
     * Gets the line VAT percent.
     * @return String Calculated percentage of VAT for the total offer
     * amount.
     */
    public String getLineVATPercent() {
        return getField("line_vat_percent");
    }
    
    /**
     * Gets the result from the merchant pulling the URL.
     * Populated when mcash_url_resolved contains the value
     * "ok".
     * @return String Result from the merchant pulling the URL.
     */
    public String getMcashAuthMessageResult() {
        return getField("mcash_auth_mcash_msg_result");
    }
    
    /**
     * Gets the MINT authorization message.
     * @return String Authorization message from the merchant pulling
     * the URL. Populated when result "ok".
     */
    public String getMcashAuthMintMessageBody() {
        return getField("mcash_auth_mcash_mint_msg_body");
    }
    
    /**
     * Get the URL associated with the authorization message.
     * @return String URL associated with the authorization message
     * from the merchant pulling the URL.
     * Populated when result "ok".
     */
    public String getMcashAuthMintMessageLocation() {
        return getField("mcash_auth_mcash_mint_msg_location");
    }
    
    /**
     * Gets the reply code sent from mcash in response to
     * an authorization request
     * @return int Reply code sent from mcash.
     */
    public int getMcashAuthReplyCode() {
        // An absent or non-numeric value makes Integer.parseInt throw NumberFormatException. There
        // is no default.
        return Integer.parseInt( getField("mcash_auth_rcode") );
    }
    
     /**
     * Gets the reply flag sent from mcash in response to
     * an authorization request.
     * @return String Reply status flag sent from mcash.
     */
    public String getMcashAuthReplyFlag() {
        return getField("mcash_auth_rflag");
    }
    
    /**
     * Gets the reply message sent from mcash in response to
     * an authorization request.
     * @return String Reply message sent from mcash.
     */
    public String getMcashAuthReplyMessage() {
        return getField("mcash_auth_rmsg");
    }
    
    /**
     * Gets the total amount which will be billed for the order.
     * @return float Total amount which will be billed for the order.
     */
    public float getMcashBillAmount() {
        // Same null-to-0 rule as getAuthAmount. Unparseable text throws NumberFormatException.
        String x = getField("mcash_bill_bill_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }

	/**
	 * Gets the result from the merchant pulling the URL to confirm
	 * a bill request.
     * @return String The result from the merchant pulling the
     * URL to confirm a bill request.
     * Populated when the mcash_url_resolved field contains the
     * value "ok"
	*/
    public String getMcashBillMessageResult() {
        return getField("mcash_bill_mcash_msg_result");
    }

    /**
     * Gets the bill request message from the merchant pulling the
     * URL to confirm a bill request.
     * Populated when the mcash_url_resolved field contains the value
     * "ok." The message includes a mobile commerce shopping cart
     * and the received amount of purchase, along with optional
     * markup.
     * @return String The Bill request message from the merchant
     * pulling the URL to confirm a bill request.
     */
    public String getMcashBillMintMessageBody() {
        return getField("mcash_bill_mcash_mint_msg_body");
    }
    
    /**
     * Gets the URL associated with the bill request message.
     * @return String URL associated with the bill request message
     * from the merchant pulling the URL to confirm a bill request.
     * Populated when the resolved URL field contains the value "ok."
     */
    public String getMcashBillMintMessageLocation() {
        return getField("mcash_bill_mcash_mint_msg_location");
    }
    
    /**
     * Gets the reply code sent from mcash in response to a
     * bill request.
     * @return int Reply code sent from mcash in response to a
     * bill request.
     */
    public int getMcashBillReplyCode() {
        // An absent or non-numeric value makes Integer.parseInt throw NumberFormatException. There
        // is no default.
        return Integer.parseInt(getField("mcash_bill_rcode"));
    }
    
    /**
     * Gets the reply flag sent from mcash in response to a
     * bill request.
     * @return String Reply status flag sent from mcash in 
     * response to a bill request.
     */
    public String getMcashBillReplyFlag() {
        return getField("mcash_bill_rflag");
    }
    
    /**
     * Gets the reply message sent from mcash in response to
     * a bill request.
     * @return String Reply message sent from mcash in response
     * to a bill request.
     */
    public String getMcashBillReplyMessage()
    {
        return getField("mcash_bill_rmsg");
    }
    
    /**
     * Gets the mcash bill request time.
     * @return String The bill request time.
     */
    public String getMcashBillRequestTime() {
        return getField("mcash_bill_bill_request_time");
    }
    
     /**
     * Gets the total amount to be credited for this order.
     * @return float Total amount to be credited for this order.
     */
    public float getMcashCreditAmount() {
        // Same null-to-0 rule as getAuthAmount. Unparseable text throws NumberFormatException.
        String x = getField("mcash_credit_credit_amount");
        if (x == null)
            return 0;
        else
            return Float.valueOf(x).floatValue();
    }
    
    /**
     * Gets the merchant pulling the URL message to confirm a credit request
     * @return String Results from the merchant pulling the URL
     * message to confirm a credit request.
     * Populated when the mcash_url_resolved field contains the value "ok."
     */
    public String getMcashCreditMessageResult() {
		return getField("mcash_credit_mcash_msg_result");
	}
  
    /**
     * Gets the reply code sent from mcash in response to
     * a credit request.
     * @return int Reply code sent from mcash in response
     * to a credit request.
     */
    public int getMcashCreditReplyCode()
    {
        // An absent or non-numeric value makes Integer.parseInt throw NumberFormatException. There
        // is no default.
        return Integer.parseInt(getField("mcash_credit_rcode"));
    }
    
    /**
     * Gets the reply status flag sent from mcash in response
     * to a credit request.
     * @return the reply status for mcash transactions 
     */
    public String getMcashCreditReplyFlag() {
        return getField("mcash_credit_rflag");
    }
    
    /**
     * Gets the reply message sent from mcash in response
     * to a credit request.
     * @return String Reply message sent from mcash in response
     * to a credit request.
     */
    public String getMcashCreditReplyMessage()
    {
        return getField("mcash_credit_rmsg");
    }
    
    /**
     * Gets the credit request time.
     * @return String The last credit request time.
     */
    public String getMcashCreditRequestTime() {
        return getField("mcash_credit_credit_request_time");
    }
    
    /**
     * Gets the transaction id for one mcash request.
     * @return The transaction id for one mcash request.
     */
    public String getMcashTransID() {
        return getField("mcash_trans_id");
    }
    
    /**
     * Gets the mcash data.
     * @return Only used for mcash data.
     */
    public String getMcashTransSequence() {
        return getField("mcash_trans_seq");
    }
    
    /**
     * Gets the payment trans ID returned for bill transactions
     * from the payment offering host.
     * @return String This field is returned for bill transactions from
     * the payment offering host.
     */
    public String getPaymentTransID() {
        return getField("payment_trans_id");
    }
    
    /** 
     * Gets the reply text response for the transaction.
     * @return String Reply flag.
     */
    public String getReplyFlag() {
        // Reads ics_rflag, the key the three-argument constructor writes through setReplyFlag.
        return getField("ics_rflag");
    }
    
     /**
     * Get any error message if there is one. Lists any fields in 
     * your message that contain invalid data or are missing requires fields.
     * @return String reply messages
     */
    public String getReplyMessage() {
        // Reads ics_rmsg, the key written by setReplyMessage and by the three-argument
        // constructor.
        return getField("ics_rmsg");
    }
    
    /**
     * Gets the Payment Offering Host's transaction ID.
     * This ID is typically used for future references to the
     * transaction in question while returning or credits.
     * @return Payment Offering Host's transaction ID.
     */
    public String getRequestID() {
        // Reads request_id, the same key setRequestID writes.
        return getField("request_id");
    }
    
      /**
     * Gets the results from a checkScore call.
     *@return String Value the merchant's model returned. The model
     * determines the value.
     */
    public String getScoreResult() {
        return getField("score_score_result");
    }
    
    /**
     * Gets the state sales tax.
     * @return String The state sales tax.
     */
    public String getStateTax() {
        return getField("tax_total_state_tax");
    }
    
   /**
    * Gets the cumulative total order amount for all gross items,
    * including total VAT.
    *@return String Cumulative total order amount for all gross items,
    * including total VAT.
    */
    public String getTotalGrossAmount() {
        return getField("vat_total_gross_amount");
    }
    
    /**
     * Gets the all net items, excluding total VAT.
     * @return String Cumulative total order amount for all net items,
     * excluding total VAT.
     */
    public String getTotalNetAmount() {
        return getField("vat_total_net_amount");
    }
    
	/**
	 * Gets the total amount charged for tax.
     * @return String The total amount charged for tax.
	*/
    public String getTotalTax() {
        return getField("tax_total_tax");
    }
    
     /**
     * Gets the total VAT amount included in order.
     * @return String Total VAT amount included in order.
     */
    public String getTotalVATAmount() {
        return getField("vat_total_vat_amount");
    }

    /**
     * Splits the text using the record and value separator constants this class inherits. Any
     * ICSMessageParseException passes straight through to the caller.
     */
    public static ICSClientReply parseICSClientReply(String msgString) throws ICSMessageParseException {
        return new ICSClientReply(ICSMessage.parseICSMessage(msgString, RECORD_SEPARATOR, VALUE_SEPARATOR));
    }

    public static ICSClientReply parseICSClientReply(byte[] msgBytes) throws ICSMessageParseException {
        // new String(byte[]) decodes with the platform default charset. Non-ASCII bytes can
        // therefore decode differently on different hosts.
        return parseICSClientReply(new String(msgBytes));
    }

    /**
     * Sets the auth_auth_avs field.
     * @param auth_avs
     */
    public void setAVSResults(String auth_avs) {
        // Writes auth_auth_avs, which is the key getAVSResults reads.
        setField("auth_auth_avs", auth_avs);
    }

    /**
     * Sets the auth_auth_amount field.
     * @param auth_amount
     */
    public void setAuthAmount(float auth_amount) {
    	// Format the value to two digit precision
		DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		
		// "#.00" turns 25.0f into "25.00" and 0.75f into ".75", with no leading zero. Half-even
		// rounding and a point separator in every locale apply. getAuthAmount parses the result
		// back with Float.valueOf, which accepts ".75".
		setField("auth_auth_amount", formatter.format(auth_amount));
    }

    /**
     * Sets the auth_auth_amount field.
     * @param auth_amount
     */
    public void setAuthAmount(String auth_amount) {
        // Stored as given. getAuthAmount later throws if Float.valueOf cannot parse it.
        setField("auth_auth_amount", auth_amount);
    }

    /**
     * Sets the auth_auth_code field.
     * @param auth_code
     */
    public void setAuthCode(String auth_code) {
        setField("auth_auth_code", auth_code);
    }

    /**
     * Sets the auth_auth_time field.
     * @param auth_time
     */
    public void setAuthTime(String auth_time)
    {
        setField("auth_auth_time", auth_time);
    }

    /**
     * Sets the bill_bill_request_time field.
     * @param bill_request_time
     */
    public void setBillRequestTime(String bill_request_time)
    {
        setField("bill_bill_request_time", bill_request_time);
    }

    /**
     * Sets the tax_total_city_tax field.
     * @param city_tax
     */
    public void setCityTax(String city_tax)
    {
        setField("tax_total_city_tax", city_tax);
    }

    /**
     * Sets the tax_total_county_tax field.
     * @param county_tax
     */
    public void setCountyTax(String county_tax)
    {
        setField("tax_total_county_tax", county_tax);
    }

    /**
     * Sets the credit_credit_request_time field.
     * @param credit_request_time
     */
    public void setCreditRequestTime(String credit_request_time)
    {
        setField("credit_credit_request_time", credit_request_time);
    }

    /**
     * Sets the credit_credit_result field.
     * @param credit_result
     */
    public void setCreditResult(String credit_result)
    {
        setField("credit_credit_result", credit_result);
    }

    /**
     * Sets the auth_cybercash_key field.
     * @param cybercash_key
     */
    public void setCybercashKey(String cybercash_key)
    {
        setField("auth_cybercash_key", cybercash_key);
    }

    /**
     * Sets the tax_total_district_tax field.
     * @param district_tax
     */
    public void setDistrictTax(String district_tax)
    {
        setField("tax_total_district_tax", district_tax);
    }

    /**
     * Sets the elc_elc_count field.
     * @param elc_count
     */
    public void setELCCount(String elc_count)
    {
        setField("elc_elc_count", elc_count);
    }

    /**
     * Sets the elc_elc_license_numbers field.
     * @param elc_license_numbers
     */
    public void setELCLicenseNumbers(String elc_license_numbers)
    {
        setField("elc_elc_license_numbers", elc_license_numbers);
    }

    /**
     * Sets the ediscreet_auth_amount field.
     * @param ediscreet_auth_amount
     */
    public void setEdiscreetAuthAmount(float ediscreet_auth_amount)
    {
        // Format the value to two digit precision
		DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				
		// Same "#.00" formatting as setAuthAmount(float). getEdiscreetAuthAmount reads it back
		// with Float.valueOf.
		setField("ediscreet_auth_amount", formatter.format(ediscreet_auth_amount));
    }

    /**
     * Sets the ediscreet_auth_amount field.
     * @param ediscreet_auth_amount
     */
    public void setEdiscreetAuthAmount(String ediscreet_auth_amount)
    {
        // Stored unchecked. getEdiscreetAuthAmount throws on text that Float.valueOf rejects.
        setField("ediscreet_auth_amount", ediscreet_auth_amount);
    }

    /**
     * Sets the ediscreet_auth_code field.
     * @param ediscreet_auth_code
     */
    public void setEdiscreetAuthCode(String ediscreet_auth_code)
    {
        setField("ediscreet_auth_code", ediscreet_auth_code);
    }

    /**
     * Sets the ediscreet_auth_ref_num field.
     * @param ediscreet_auth_ref_num
     */
    public void setEdiscreetAuthReferenceNumber(String ediscreet_auth_ref_num)
    {
        setField("ediscreet_auth_ref_num", ediscreet_auth_ref_num);
    }

    /**
     * Sets the ediscreet_auth_rcode field.
     * @param ediscreet_auth_rcode
     */
    public void setEdiscreetAuthReplyCode(int ediscreet_auth_rcode)
    {
        // Stored as decimal text so that Integer.parseInt in the matching getter can read it back.
        // 7 becomes "7" and -1 becomes "-1".
        setField("ediscreet_auth_rcode", Integer.toString(ediscreet_auth_rcode));
    }

    /**
     * Sets the ediscreet_auth_rcode field.
     * @param ediscreet_auth_rcode
     */
    public void setEdiscreetAuthReplyCode(String ediscreet_auth_rcode)
    {
        // Stored unchecked. Text that Integer.parseInt rejects makes getEdiscreetAuthReplyCode
        // throw.
        setField("ediscreet_auth_rcode", ediscreet_auth_rcode);
    }

    /**
     * Sets the ediscreet_auth_rflag field.
     * @param ediscreet_auth_rflag
     */
    public void setEdiscreetAuthReplyFlag(String ediscreet_auth_rflag)
    {
        setField("ediscreet_auth_rflag", ediscreet_auth_rflag);
    }

    /**
     * Sets the ediscreet_auth_rmsg field.
     * @param ediscreet_auth_rmsg
     */
    public void setEdiscreetAuthReplyMessage(String ediscreet_auth_rmsg)
    {
        setField("ediscreet_auth_rmsg", ediscreet_auth_rmsg);
    }

    /**
     * Sets the ediscreet_auth_time field.
     * @param ediscreet_auth_time
     */
    public void setEdiscreetAuthTime(String ediscreet_auth_time)
    {
        setField("ediscreet_auth_time", ediscreet_auth_time);
    }

    /**
     * Sets the ediscreet_bill_amount field.
     * @param ediscreet_bill_amount
     */
    public void setEdiscreetBillAmount(float ediscreet_bill_amount)
    {
        // Format the value to two digit precision
		DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				
		// Same "#.00" formatting as setAuthAmount(float). getEdiscreetBillAmount reads it back
		// with Float.valueOf.
		setField("ediscreet_bill_amount", formatter.format(ediscreet_bill_amount));
    }

    /**
     * Sets the ediscreet_bill_amount field.
     * @param ediscreet_bill_amount
     */
    public void setEdiscreetBillAmount(String ediscreet_bill_amount)
    {
        // Stored unchecked. getEdiscreetBillAmount throws on text that Float.valueOf rejects.
        setField("ediscreet_bill_amount", ediscreet_bill_amount);
    }

    /**
     * Sets the ediscreet_bill_ref_num field.
     * @param ediscreet_bill_ref_num
     */
    public void setEdiscreetBillReferenceNumber(String ediscreet_bill_ref_num)
    {
        setField("ediscreet_bill_ref_num", ediscreet_bill_ref_num);
    }

    /**
     * Sets the ediscreet_bill_rcode field.
     * @param ediscreet_bill_rcode
     */
    public void setEdiscreetBillReplyCode(int ediscreet_bill_rcode)
    {
        // Stored as decimal text so that Integer.parseInt in getEdiscreetBillReplyCode can read it
        // back.
        setField("ediscreet_bill_rcode", Integer.toString(ediscreet_bill_rcode));
    }

    /**
     * Sets the ediscreet_bill_rcode field.
     * @param ediscreet_bill_rcode
     */
    public void setEdiscreetBillReplyCode(String ediscreet_bill_rcode)
    {
        // Stored unchecked. Text that Integer.parseInt rejects makes getEdiscreetBillReplyCode
        // throw.
        setField("ediscreet_bill_rcode", ediscreet_bill_rcode);
    }

    /**
     * Sets the ediscreet_bill_rflag field.
     * @param ediscreet_bill_rflag
     */
    public void setEdiscreetBillReplyFlag(String ediscreet_bill_rflag)
    {
        setField("ediscreet_bill_rflag", ediscreet_bill_rflag);
    }

    /**
     * Sets the ediscreet_bill_rmsg field.
     * @param ediscreet_bill_rmsg
     */
    public void setEdiscreetBillReplyMessage(String ediscreet_bill_rmsg)
    {
        setField("ediscreet_bill_rmsg", ediscreet_bill_rmsg);
    }

    /**
     * Sets the ediscreet_bill_time field.
     * @param ediscreet_bill_time
     */
    public void setEdiscreetBillTime(String ediscreet_bill_time)
    {
        setField("ediscreet_bill_time", ediscreet_bill_time);
    }

    /**
     * Sets the ediscreet_credit_amount field.
     * @param ediscreet_credit_amount
     */
    public void setEdiscreetCreditAmount(float ediscreet_credit_amount)
    {
        // Format the value to two digit precision
		DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				
		// Same "#.00" formatting as setAuthAmount(float). getEdiscreetCreditAmount reads it back
		// with Float.valueOf.
		setField("ediscreet_credit_amount", formatter.format(ediscreet_credit_amount));
    }

    /**
     * Sets the ediscreet_credit_amount field.
     * @param ediscreet_credit_amount
     */
    public void setEdiscreetCreditAmount(String ediscreet_credit_amount)
    {
        // Stored unchecked. getEdiscreetCreditAmount throws on text that Float.valueOf rejects.
        setField("ediscreet_credit_amount", ediscreet_credit_amount);
    }

    /**
     * Sets the ediscreet_credit_ref_num field.
     * @param ediscreet_credit_ref_num
     */
    public void setEdiscreetCreditReferenceNumber(String ediscreet_credit_ref_num) 
    {
        setField("ediscreet_credit_ref_num", ediscreet_credit_ref_num);
    }

    /**
     * Sets the ediscreet_credit_rcode field.
     * @param ediscreet_credit_rcode
     */
    public void setEdiscreetCreditReplyCode(int ediscreet_credit_rcode)
    {
        // Stored as decimal text so that Integer.parseInt in getEdiscreetCreditReplyCode can read
        // it back.
        setField("ediscreet_credit_rcode", Integer.toString(ediscreet_credit_rcode));
    }

    /**
     * Sets the ediscreet_credit_rcode field.
     * @param ediscreet_credit_rcode
     */
    public void setEdiscreetCreditReplyCode(String ediscreet_credit_rcode)
    {
        // Stored unchecked. Text that Integer.parseInt rejects makes getEdiscreetCreditReplyCode
        // throw.
        setField("ediscreet_credit_rcode", ediscreet_credit_rcode);
    }

    /**
     * Sets the ediscreet_credit_rflag field.
     * @param ediscreet_credit_rflag
     */
    public void setEdiscreetCreditReplyFlag(String ediscreet_credit_rflag)
    {
        setField("ediscreet_credit_rflag", ediscreet_credit_rflag);
    }

    /**
     * Sets the ediscreet_credit_rmsg field.
     * @param ediscreet_credit_rmsg
     */
    public void setEdiscreetCreditReplyMessage(String ediscreet_credit_rmsg)
    {
        setField("ediscreet_credit_rmsg", ediscreet_credit_rmsg);
    }

    /**
     * Sets the ediscreet_credit_time field.
     * @param ediscreet_credit_time
     */
    public void setEdiscreetCreditTime(String ediscreet_credit_time)
    {
        setField("ediscreet_credit_time", ediscreet_credit_time);
    }

    /**
     * Sets the score_fraud_list field.
     * @param fraud_list
     */
    public void setFraudList(String fraud_list)
    {
        setField("score_fraud_list", fraud_list);
    }

    /**
     * Sets the line_gross_percent field.
     * @param line_gross_percent
     */
    public void setLineGrossPercent(String line_gross_percent)
    {
        setField("line_gross_percent", line_gross_percent);
    }

    /**
     * Sets the line_net_amount field.
     * @param line_net_amount
     */
    public void setLineNetAmount(String line_net_amount)
    {
        setField("line_net_amount", line_net_amount);
    }

    /**
     * Sets the line_vat_amount field.
     * @param line_vat_amount
     */
    public void setLineVATAmount(String line_vat_amount)
    {
        setField("line_vat_amount", line_vat_amount);
    }

    /**
     * Sets the line_vat_percent field.
     * @param line_vat_percent
     */
    public void setLineVATPercent(String line_vat_percent)
    {
        setField("line_vat_percent", line_vat_percent);
    }

    /**
     * Sets the payment_trans_id field.
     * @param payment_trans_id
     */
    public void setPaymentTransID(String payment_trans_id)
    {
        setField("payment_trans_id", payment_trans_id);
    }
    
    /**
     * Sets the ics_rcode field.
     * @param rcode
     */
    public void setReplyCode(int rcode) {
	// Integer.toString gives plain decimal text with a leading minus sign for negative values, so
	// -5 becomes "-5".
	setField("ics_rcode", Integer.toString(rcode));
    }

    /**
     * Sets the ics_rcode field.
     * @param rcode
     */
    public void setReplyCode(String rcode) {
	// Stored exactly as given, with no check that it is numeric.
	setField("ics_rcode", rcode);
    }

    /**
     * Sets the ics_rflag field.
     * @param rflag
     */
    public void setReplyFlag(String rflag) {
        // Writes ics_rflag, the key getReplyFlag reads.
        setField("ics_rflag", rflag);
    }

    /**
     * Sets the ics_rmsg field.
     * @param rmsg
     */
    public void setReplyMessage(String rmsg) {
        // Writes ics_rmsg, the key getReplyMessage reads.
        setField("ics_rmsg", rmsg);
    }
    
	/**
	 * Sets the request_id field.
     * @param requestID
     */
    public void setRequestID(String requestID) {
        setField("request_id", requestID);
    }

   /**
    * Sets the score_score_result field.
    * @param score_result
    */
    public void setScoreResult(String score_result) {
        setField("score_score_result", score_result);
    }

   /**
    * Sets the tax_total_state_tax field.
    * @param state_tax the state tax
    */
   public void setStateTax(String state_tax) {
        setField("tax_total_state_tax", state_tax);
    }

   /**
    * Sets the vat_total_gross_amount field.
    * @param total_gross_amount Cumulative total order amount for all gross items, including total VAT
    */
    public void setTotalGrossAmount(String total_gross_amount) {
        setField("vat_total_gross_amount", total_gross_amount);
    }

   /**
    * Sets the vat_total_net_amount field.
    * @param total_net_amount Cumulative total order amount for all net items, excluding total VAT
    */
    public void setTotalNetAmount(String total_net_amount) {
        setField("vat_total_net_amount", total_net_amount);
    }

	/**
	 * Sets the tax_total_tax field.
     * @param total_tax the total_tax
     */
    public void setTotalTax(String total_tax) {
        setField("tax_total_tax", total_tax);
    }

   /**
    * Sets the vat_total_vat_amount field.
    * @param total_vat_amount Total VAT amount included in order
    */
    public void setTotalVATAmount(String total_vat_amount) {
        setField("vat_total_vat_amount", total_vat_amount);
    }

}
