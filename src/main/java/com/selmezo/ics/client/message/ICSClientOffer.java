package com.selmezo.ics.client.message;

import com.selmezo.ics.base.message.ICSOffer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * ICS client offering fields specific to the client API
 */
public class ICSClientOffer extends ICSOffer {

    /**
     * Gets the url that the customer will be redirected to by the Payment
     * Offering Host upon approval. It is used as the redirect for the
     * Accept Button for a Customized Payment Page Transaction.
     * @return the accept_url
     */
    public String getAcceptURL() {
      // Every getter in this class returns the raw string stored under its key. None parse or
      // convert, so numeric fields such as amount and quantity come back exactly as they were set.
      return getField("accept_url");
    }

    /**
     * Gets the amount of the credit card charge for the current offer. The
     * total amount for the transaction is determined by adding tax and
     * transport amounts to the amount for all offers included in the
     * transaction.
     * @return the amount
     */
    public String getAmount() {
	// Returns whatever text the setAmount overload in use produced. The double overload stores
	// 12.5 as "12.50", but the BigDecimal overload stores it as "12.5".
	return getField("amount");
    }

    /**
     * Gets the carrier code for the shipping method to be used with the
     * specified offer. 
     * @return the carrier
     */
    public String getCarrier() {
      return getField("carrier");
    }

    /**
     * Gets the carrier account number.
     * @return the carrier_acct_number
     */
    public String getCarrierAccountNumber() {
      return getField("carrier_acct_number");
    }

    /**
     * Gets a description of the purchased good(s) or services to be displayed
     * on the Customized Payment Page. 
     * @return the description
     */
    public String getDescription() {
      return getField("description");
    }

    /**
     * Gets the name of the distributor of the goods or services to be purchased.
     * @return the distributor
     */
    public String getDistributor() {
      return getField("distributor");
    }

    /**
     * Gets the distributor account number.
     * @return the distributor_account
     */
    public String getDistributorAccount() {
      return getField("distributor_account");
    }

    /**
     * Gets the SKU or product's identifier for the offer. It is a unique
     * identifier for the order provided by the distributor.
     * @return the distributor_product_sku
     */
    public String getDistributorProductSKU() {
      return getField("distributor_product_sku");
    }

    /**
     * Flag that indicates whether or not the order is for export.
     * @return the export
     */
    public String getExport() {
      return getField("export");
    }

    /**
     * Gets the floor plan number. It combines the location number, SKU number
     * and distributor account.
     * @return the floor_plan_number
     */
    public String getFloorPlanNumber() {
      return getField("floor_plan_number");
    }

    /**
     * Gets the SKU or product's identifier for the offer. It is a SKU
     * identifier for the order, used internally by the merchant.
     * @return the merchant_product_sku
     */
    public String getMerchantProductSKU() {
      return getField("merchant_product_sku");
    }

    /**
     * Gets the two-character ISO code (ISO 3166.) for the country that
     * the order is to be shipped.
     * @return the nexus
     */
    public String getNexus() {
      return getField("nexus");
    }

    /**
     * Flag that indicates whether or not the order is restricted from
     * being exported.
     * @return the no_export
     */
    public String getNoExport() {
      return getField("no_export");
    }

    /**
     * Gets the offer ID. This is the merchant supplied reference number for
     * the item.
     * @return the ID for the offer.
     */
    public String getOfferID() {
      return getField("offer_id");
    }

    /**
     * Gets the packer code.
     * @return the packer_code
     */
    public String getPackerCode() {
      return getField("packer_code");
    }

    /**
     * Gets the code representing the line item name.
     * @return the product_code
     */
    public String getProductCode() {
      return getField("product_code");
    }

    /**
     * Gets the name of the purchase item.
     * @return the name of the item to be purchased.
     */
    public String getProductName() {
	return getField("product_name");
    }

    /**
     * Gets the quantity of the offer to be purchased. This value get
     * multiplied by the offer's amount to determine the cost of the
     * item. The default is "1."
     * @return the quantity
     */
    public String getQuantity() {
      // Returned as text. setQuantity(int) stores it through Integer.toString, so 3 reads back as
      // "3".
      return getField("quantity");
    }

    /**
     * Gets the score category by gender, used by the risk model specific to
     * the current order.
     * @return the score_category_gender
     */
    public String getScoreCategoryGender() {
      return getField("score_category_gender");
    }

    /**
     * Gets the score category by gift, used by the risk model specific to
     * the current order.
     * @return the score_category_gift
     */
    public String getScoreCategoryGift() {
      return getField("score_category_gift");
    }

    /**
     * Gets the score category by longterm, used by the risk model specific
     * to the current order. It is a separate category and allows data
     * collected in other fields. Ideally, this categorizes the data in terms
     * of data relationships such as the customer's age and a GIFT order.
     * @return the score_category_longterm
     */
    public String getScoreCategoryLongTerm() {
      return getField("score_category_longterm");
    }

    /**
     * Gets the score category by time, used by the risk model specific to
     * the current order. It categorizes the data according to different time
     * units and frequencies. For example, the value "1/24" lets you set a
     * threshold of one transaction per 24 hours.
     * @return the score_category_time
     */
    public String getScoreCategoryTime() {
      return getField("score_category_time");
    }

    /**
     * Gets the score host hedge, used by the risk model specific to the
     * current order.
     * @return the score_host_hedge
     */
    public String getScoreHostHedge() {
      return getField("score_host_hedge");
    }

    /**
     * Gets the score threshold used by the risk model specific to the Order.
     * This is used to balance the number of non-fraudulent transactions
     * rejected against the number of fraudulent transactions accepted.
     * @return the score_threshold
     */
    public String getScoreThreshold() {
      // The matching setter is setThreshold, not setScoreThreshold. Both use the score_threshold
      // key.
      return getField("score_threshold");
    }

    /**
     * Gets the score time hedge, used by the risk model specific to the
     * current order.
     * @return the score_time_hedge
     */
    public String getScoreTimeHedge() {
      return getField("score_time_hedge");
    }

    /**
     * Gets the score velocity hedge, used by the risk model specific to the
     * current order. It is a score category for limiting by time and unit
     * frequencies.
     * @return the score_velocity_hedge
     */
    public String getScoreVelocityHedge() {
      return getField("score_velocity_hedge");
    }

    /**
     * Gets a serial number used when the current order contains a single item 
     * of a given offer. If it contains more than one of a given offer, use the 
     * serial_number_by_quantity field.
     * @return the serial_number
     */
    public String getSerialNumber() {
      return getField("serial_number");
    }

    /**
     * Gets a serial number used when the current order contains multiples of
     *  the same item.
     * @return the serial_number_by_quantity
     */
    public String getSerialNumberByQuantity() {
      // Holds whatever the String or boolean setter stored. The boolean overload can only produce
      // "true" or "false".
      return getField("serial_number_by_quantity");
    }

    /**
     * Gets the date the offer is to be shipped. The default is the current
     * date.  Negative values can be used for post-event shipments, such as
     * a partial order. The date is displayed on the Customized Payment Page
     * as the Delivery Date. The format is MMDDYY. 
     * @return the ship_date
     */
    public String getShipDate() {
      // Returned as stored. setShipDate does not check the format described in the doc comment.
      return getField("ship_date");
    }

    /**
     * Gets the amount to be applied for tax.
     * @return the tax_amount
     */
    public String getTaxAmount() {
      return getField("tax_amount");
    }

    /**
     * Sets the url that the customer will be redirected to by the Payment
     * Offering Host upon approval. It is used as the redirect for the
     * Accept Button for a Customized Payment Page Transaction.
     * @param val the accept_url to set
     */
    public void setAcceptURL(String val) {
      // Each setter writes one key, and its getter reads the same literal. Renaming a key on only
      // one side breaks the round trip between them.
      setField("accept_url", val);
    }
    
    /**
     * Sets the amount of the credit card charge for the current offer. The
     * total amount for the transaction is determined by adding tax and
     * transport amounts to the amount for all offers included in the
     * transaction.
     * @param amount in dollars.
     */
    public void setAmount(double amount) {
	// Format the value to two digit precision
	DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	// "0.00" always gives two fraction digits, no grouping and at least one integer digit, with a
	// point in every locale. So 12.5 becomes "12.50", 1234.5 becomes "1234.50", 0.5 becomes "0.50"
	// and 0 becomes "0.00".
	// DecimalFormat rounds half-even by default, so 0.125 becomes "0.12" while 0.375 becomes "0.38".
	setAmount(formatter.format(amount));
    }

    /**
     * Sets the amount of the credit card charge for the current offer. The
     * total amount for the transaction is determined by adding tax and
     * transport amounts to the amount for all offers included in the
     * transaction.
     * @param val the amount to set, string represents a dollar amount.
     */
    public void setAmount(String val) {
      // Stored unchanged, with no format or range check. Callers supply the two-decimal text
      // themselves.
      setField("amount", val);
    }

    /**
     * Sets the amount of the credit card charge for the current offer. The
     * total amount for the transaction is determined by adding tax and
     * transport amounts to the amount for all offers included in the
     * transaction.
     * @param amount in dollars.
     */
    public void setAmount(BigDecimal amount) {
	// BigDecimal.toString keeps the value's own scale and can use exponent notation. So 12.5 stays
	// "12.5", and new BigDecimal("1E+3") gives "1E+3". A null amount throws NullPointerException
	// here.
	setAmount( amount.toString() );
    }

    /**
     * Sets the carrier code for the shipping method to be used with the
     * specified offer. 
     * @param val the carrier to set
     */
    public void setCarrier(String val) {
      setField("carrier", val);
    }
 
    /**
     * Sets the carrier account number.
     * @param val the carrier_acct_number to set
     */
    public void setCarrierAccountNumber(String val) {
      setField("carrier_acct_number", val);
    }

    /**
     * Sets a description of the purchased good(s) or services to be displayed
     * on the Customized Payment Page.
     * @param val the description to set
     */
    public void setDescription(String val) {
      setField("description", val);
    }

    /**
     * Sets the name of the distributor of the goods or services to be purchased.
     * @param val the distributor to set
     */
    public void setDistributor(String val) {
      setField("distributor", val);
    }

    /**
     * Sets the distributor account number.
     * @param val the distributor_account to set
     */
    public void setDistributorAccount(String val) {
      setField("distributor_account", val);
    }

    /**
     * Sets the SKU or product's identifier for the offer. It is a unique
     * identifier for the order provided by the distributor.
     * @param val the distributor_product_sku to set
     */
    public void setDistributorProductSKU(String val) {
      setField("distributor_product_sku", val);
    }

    /**
     * Flag that indicates whether or not the order is for export.
     * @param val the export to set
     */
    public void setExport(String val) {
      setField("export", val);
    }

    /**
     * Sets the floor plan number. It combines the location number, SKU number
     * and distributor account.
     * @param val the floor_plan_number to set
     */
    public void setFloorPlanNumber(String val) {
      setField("floor_plan_number", val);
    }

    /**
     * Sets the SKU or product's identifier for the offer. It is a SKU
     * identifier for the order, used internally by the merchant.
     * @param val the merchant_product_sku to set
     */
    public void setMerchantProductSKU(String val) {
      setField("merchant_product_sku", val);
    }

    /**
     * Sets the two-character ISO code (ISO 3166.) for the country that
     * the order is to be shipped.
     * @param val the nexus to set
     */
    public void setNexus(String val) {
      setField("nexus", val);
    }

    /**
     * Flag that indicates whether or not the order is restricted from
     * being exported.
     * @param val the no_export to set
     */
    public void setNoExport(String val) {
      setField("no_export", val);
    }

    /**
     * Sets the offer ID. This is the merchant supplied reference number for
     * the item.
     * @param offerID the Offer ID to set.
     */
    public void setOfferID(String offerID) {
      setField("offer_id", offerID);
    }

    /**
     * Sets the packer code.
     * @param val the packer_code to set
     */
    public void setPackerCode(String val) {
      setField("packer_code", val);
    }

    /**
     * Sets the code representing the line item name.
     * @param val the product_code to set
     */
    public void setProductCode(String val) {
      setField("product_code", val);
    }

    /**
     * Sets the name of the purchase item.
     * @param productName the product name to set
     */
    public void setProductName(String productName) {
      setField("product_name", productName);
    }
    
    /**
     * Sets the quantity of the offer to be purchased. This value get
     * multiplied by the offer's amount to determine the cost of the
     * item. The default is "1."
     * @param quantity the quantity to set. It must be a valid
     * integer.
     */
    public void setQuantity(int quantity) {
    	// There is no range check, so 0 and -2 are stored as "0" and "-2".
    	setQuantity(Integer.toString(quantity));
    }

    /**
     * Sets the quantity of the offer to be purchased. This value get
     * multiplied by the offer's amount to determine the cost of the
     * item. The default is "1."
     * @param quantity the quantity to set. It must be a valid
     * integer.
     */
    public void setQuantity(String quantity) {
      // Stored as given. This method does not enforce the valid-integer rule from the doc comment.
      setField("quantity", quantity);
    }

    /**
     * Sets the score category by gender, used by the risk model specific to
     * the current order.
     * @param val the score_category_gender to set
     */
    public void setScoreCategoryGender(String val) {
      setField("score_category_gender", val);
    }

    /**
     * Sets the score category by gift, used by the risk model specific to
     * the current order.
     * @param val the score_category_gift to set
     */
    public void setScoreCategoryGift(String val) {
      setField("score_category_gift", val);
    }

    /**
     * Sets the score category by longterm, used by the risk model specific
     * to the current order. It is a separate category and allows data
     * collected in other fields. Ideally, this categorizes the data in terms
     * of data relationships such as the customer's age and a GIFT order.
     * @param val the score_category_longterm to set
     */
    public void setScoreCategoryLongTerm(String val) {
      setField("score_category_longterm", val);
    }

    /**
     * Sets the score category by time, used by the risk model specific to
     * the current order. It categorizes the data according to different time
     * units and frequencies. For example, the value "1/24" lets you set a
     * threshold of one transaction per 24 hours.
     * @param val the score_category_time to set
     */
    public void setScoreCategoryTime(String val) {
      setField("score_category_time", val);
    }

    /**
     * Sets the score host hedge, used by the risk model specific to the
     * current order.
     * @param val the score_host_hedge to set
     */
    public void setScoreHostHedge(String val) {
      setField("score_host_hedge", val);
    }

    /**
     * Sets the score time hedge, used by the risk model specific to the
     * current order.
     * @param val the score_time_hedge to set
     */
    public void setScoreTimeHedge(String val) {
      setField("score_time_hedge", val);
    }

    /**
     * Sets the score velocity hedge, used by the risk model specific to the
     * current order. It is a score category for limiting by time and unit
     * frequencies.
     * @param val the score_velocity_hedge to set
     */
    public void setScoreVelocityHedge(String val) {
      setField("score_velocity_hedge", val);
    }

    /**
     * Sets a serial number used when the current order contains a single item of
     * a given offer. If it contains more than one of a given offer, use the
     * serial_number_by_quantity field.
     * @param val the serial_number to set
     */
    public void setSerialNumber(String val) {
      setField("serial_number", val);
    }

    /**
     * Sets a serial number used when the current order contains multiples of
     * the same item.
     * @param val the serial_number_by_quantity to set
     */
    public void setSerialNumberByQuantity(String val) {
      setField("serial_number_by_quantity", val);
    }

    /**
     * Sets the serial_number_by_quantity flag.
     * @param val the serial_number_by_quantity to set
     */
    public void setSerialNumberByQuantity(boolean val) {
      // The field holds text, so the flag is written as the literal string "true" or "false".
      if (val)
        setField("serial_number_by_quantity", "true");
      else
        setField("serial_number_by_quantity", "false");
    }

    /**
     * Sets the date the offer is to be shipped. The default is the current
     * date.  Negative values can be used for post-event shipments, such as
     * a partial order. The date is displayed on the Customized Payment Page
     * as the Delivery Date. The format is MMDDYY.
     * @param val the ship_date to set
     */
    public void setShipDate(String val) {
      setField("ship_date", val);
    }

    /**
     * Sets the amount to be applied for tax.
     * @param taxAmount the tax amount as a float. It must be a valid
     * float.
     */
    public void setTaxAmount(float taxAmount) {
    	// Format the value to two digit precision
		DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		
		// The float is widened to double before formatting, so its binary error only shows past
		// the second decimal. For example, 0.1f is about 0.10000000149 and becomes "0.10". The same
		// "0.00" rules as setAmount(double) apply.
		setField("tax_amount", formatter.format(taxAmount));
    }

    /**
     * Sets the amount to be applied for tax.
     * @param taxAmount the tax amount as a String. It must be a valid
     * float.
     */
    public void setTaxAmount(String taxAmount) {
      // Stored unchanged. The caller is responsible for the valid-float rule.
      setField("tax_amount", taxAmount);
    }
    
    /**
     * Sets the score threshold used by the risk model specific to the Order.
     * This is used to balance the number of non-fraudulent transactions
     * rejected against the number of fraudulent transactions accepted.
     * @param val the score_threshold to set
     */
    public void setThreshold(String val) {
      // Writes score_threshold, which is the key getScoreThreshold reads.
      setField("score_threshold", val);
    }

}
