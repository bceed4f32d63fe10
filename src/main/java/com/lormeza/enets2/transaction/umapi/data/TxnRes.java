/*
 * Holds the fields of a transaction response and converts the object to and from XML with a Castor
 * mapping read from the res-mapping.xml classpath resource. deflat marshals the current instance
 * into an XML string, and the static build parses an XML string into a new instance. Both load the
 * mapping again on every call. Any exception in either is logged through logger and rethrown as a
 * TransactionException with DATA_ERROR and the cause's message. Custom attributes sit in an
 * untyped list that getCustomerAttribute searches by key.
 */
package com.lormeza.enets2.transaction.umapi.data;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class TxnRes implements TxnMsg {

  private Integer	mid;
  private String	tid;
  private String	netsMid;
  private String	paymentMode;
  private String	merchantTxnRef;
  private String	netsTxnRef;
  private String	netsTxnDtm;
  private String	netsTxnStatus;
  private String	netsTxnRespCode;
  private String	netsTxnMsg;
  private String	merchantCertId;
  /**
   * Raw list; getCustomerAttribute casts every element to CustomAttribute, so an element of any
   * other type throws ClassCastException there.
   */
  private ArrayList customAttribute;
  /**
   * Neither constructor sets the three sub-responses, so they stay null until a setter or
   * unmarshalling fills them.
   */
  private CreditTxnRes 	creditTxnRes;
  private DebitTxnRes 	debitTxnRes;
  private VAcctTxnRes 	vAcctTxnRes;

  //XML Mapping File
  private static String MAPPING_FILE		  = "res-mapping.xml";

  /**
    *
    * Constructors.
    *
   */
  public TxnRes(){}

  /**
   * Sets the ten core fields only; merchantCertId, customAttribute and the sub-responses are left
   * null.
   */
  public TxnRes(	Integer mid,
    				String tid,
    				String netsMid,
    				String paymentMode,
    				String merchantTxnRef,
  					String netsTxnRef,
  					String netsTxnDtm,
  					String netsTxnStatus,
  					String netsTxnRespCode,
  					String netsTxnMsg
  		  ){

    		this.mid				= mid;
    		this.tid				= tid;
    		this.netsMid			= netsMid;
    		this.paymentMode		= paymentMode;
    		this.merchantTxnRef		= merchantTxnRef;
    		this.netsTxnRef			= netsTxnRef;
    		this.netsTxnDtm			= netsTxnDtm;
    		this.netsTxnStatus		= netsTxnStatus;
    		this.netsTxnRespCode	= netsTxnRespCode;
    		this.netsTxnMsg			= netsTxnMsg;
  }

  /**
    *
    * Getters & Setters.
    *
   */

  public String getMerchantTxnRef(){
  	return this.merchantTxnRef;
  }

  public void setMerchantTxnRef(String param){
  	this.merchantTxnRef	= param;
  }

  public Integer getMid(){
  	return this.mid;
  }

  public void setMid(Integer param){
  	this.mid	= param;
  }


  public String getNetsTxnDtm(){
  	return this.netsTxnDtm;
  }

  public void setNetsTxnDtm(String param){
  	this.netsTxnDtm	= param;
  }

  public String getNetsTxnMsg(){
  	return this.netsTxnMsg;
  }

  public void setNetsTxnMsg(String param){
  	this.netsTxnMsg	= param;
  }

  public String getNetsTxnRef(){
  	return this.netsTxnRef;
  }

  public void setNetsTxnRef(String param){
  	this.netsTxnRef	= param;
  }

  public String getNetsTxnRespCode(){
  	return this.netsTxnRespCode;
  }

  public void setNetsTxnRespCode(String param){
  	this.netsTxnRespCode	= param;
  }

  public String getNetsTxnStatus(){
  	return this.netsTxnStatus;
  }

  public void setNetsTxnStatus(String param){
  	this.netsTxnStatus	= param;
  }

  public String getPaymentMode(){
  	return this.paymentMode;
  }

  public void setPaymentMode(String param){
  	this.paymentMode	= param;
  }

  public CreditTxnRes getCreditTxnRes(){
  	return this.creditTxnRes;
  }

  public void setCreditTxnRes(CreditTxnRes param){
  	this.creditTxnRes	= param;
  }

public DebitTxnRes getDebitTxnRes() {
	return debitTxnRes;
}

public void setDebitTxnRes(DebitTxnRes debitTxnRes) {
	this.debitTxnRes	= debitTxnRes;
}

public VAcctTxnRes getVAcctTxnRes() {
	return vAcctTxnRes;
}

public void setVAcctTxnRes(VAcctTxnRes acctTxnRes) {
	vAcctTxnRes = acctTxnRes;
}	

  /**
    *
    * Deflate the TxnRes object into XML.
    *
   */
  public String deflat() throws TransactionException{

	try {
		StringWriter	out		= new StringWriter();
		Marshaller 		marshal	= new Marshaller(out);
		// Looked up through this class's class loader, while build uses the thread context class
		// loader, so in an environment with separate loaders the two methods can resolve the
		// mapping differently.
		InputStream is			= TxnRes.class.getClassLoader().getResourceAsStream(MAPPING_FILE) ;
		Mapping 		mapping	= new Mapping();
	    mapping.loadMapping( new InputSource(is) );
	    marshal.setMapping(mapping);
	    marshal.marshal(this);
	    // Read only after marshal returns, because marshal writes the whole document into out.
	    String xml				= out.toString();
	    is.close();
	    return xml;
	}catch(Exception e){
		e.printStackTrace();
		logger.error(e, this.getClass());
		// Every failure, such as a missing mapping resource or a marshalling error, ends here;
		// only the cause's message is passed on, together with DATA_ERROR.
		throw new TransactionException(TransactionError.DATA_ERROR, e.getMessage());
	}
  }

  /**
    *
    * Build Transaction response object  from XML String
    *
   */
  public static TxnRes build(String xml) throws TransactionException{

	try {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(MAPPING_FILE);
	    Mapping 	mapping	 = new Mapping();
	    mapping.loadMapping( new InputSource(is) );
	    Unmarshaller unmarshal	= new Unmarshaller(mapping);
	    // getBytes uses the JVM's default charset, so the parser sees bytes in that encoding; if
	    // the mapping yields some other root type, the cast throws and the catch below reports
	    // DATA_ERROR.
	    TxnRes xmlObj 	= (TxnRes) unmarshal.unmarshal( new InputSource(new ByteArrayInputStream(xml.getBytes())) );
	    is.close();
	    return xmlObj;
	}catch(Exception e){
		e.printStackTrace();
		logger.error(e, TxnRes.class);
		throw new TransactionException(TransactionError.DATA_ERROR, e.getMessage());
	}
  }

public String getNetsMid() {
	return this.netsMid;
}

public void setNetsMid(String netsMid) {
	this.netsMid = netsMid;
}

public String getMerchantCertId() {
	return this.merchantCertId;
}

public void setMerchantCertId(String merchantCertId) {
	this.merchantCertId = merchantCertId;
}

public String getTid() {
	return this.tid;
}

public void setTid(String tid) {
	this.tid = tid;
}

public ArrayList getCustomAttribute() {
	return this.customAttribute;
}

public void setCustomAttribute(ArrayList customAttribute) {
	this.customAttribute	= customAttribute;
}

/**
 * Returns the value of the custom attribute with the given key,
 * or an empty string if there is none.
*/
public String getCustomerAttribute(String keyAttribute){

	// A null or empty list returns "" at once; otherwise the first element whose key equals
	// keyAttribute wins because of the break. For example, with [(a,1),(b,2),(b,3)], key "b" gives
	// "2" and key "c" gives "".
	if(customAttribute != null && customAttribute.size() != 0){
		CustomAttribute customAttr;
		Iterator it = customAttribute.iterator();
		String valueAttr	= "";
		while (it.hasNext()) {
			customAttr	= (CustomAttribute) it.next();
			// An element with a null key throws NullPointerException here, because equals is
			// called on the element's key.
			if(customAttr.getKey().equals(keyAttribute)){
				valueAttr	= customAttr.getValue();
				break;
			}
		}
		return valueAttr;
	}
	return "";
}

}
