package com.lormeza.enets2.transaction.umapi;

import com.lormeza.enets2.transaction.umapi.data.TxnAck;
import com.lormeza.enets2.transaction.umapi.data.TxnNotify;
import com.lormeza.enets2.transaction.umapi.data.TxnReq;
import com.lormeza.enets2.transaction.umapi.data.TxnRes;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;
import com.lormeza.enets2.transaction.umapi.util.PGPHelper;
import com.lormeza.enets2.transaction.util.HttpClient;

import java.util.HashMap;

import org.apache.xerces.impl.dv.util.Base64;

/**
 * 
 * <b>This abstract class, Merchant provides the generic APIs for merchant.</b>
 * <p>
 * This class could not be instantiated. Instead, appropriate instance for this class can be created using getInstance(). 
 * </p>
 * 
 *
 */
public abstract class Merchant {

	public static final int MERCHANT_TYPE_CREDIT = 0;
	public static final int MERCHANT_TYPE_DEBIT = 1;
	public static final int MERCHANT_TYPE_VACCT = 2;
	
	private String keyPassword;

	
	public  static Merchant getInstance( int type ) {
		Merchant instance;
		
		switch (type) {
			case MERCHANT_TYPE_CREDIT:
				instance = new CreditMerchant();
				break;
			case MERCHANT_TYPE_DEBIT:
				instance = new DebitMerchant();
				break;
			case MERCHANT_TYPE_VACCT:
				instance = new VAcctMerchant();
				break;
			default:
				instance = null;
				break;
		}
		
		return instance;
	}	
	
	
	/**
	 * This API is used to form PAYreq from TxnReq bean
	 * 
	 * @param tr : transaction request 
	 * @return PAYreq 
	 */
	public String formPayReq(TxnReq tr) {
		try {
			logger.debug("-- Forming payReq", this.getClass());
			String message = tr.deflat();
			
			String payReq;
			if( NETSConfig.get("usePGP").equalsIgnoreCase("true") ) {
				logger.debug("Using openPGP ", this.getClass());
				payReq = PGPHelper.signAndEncrypt(message, keyPassword);
			} else {
				logger.debug("Not using openPGP", this.getClass());
				payReq = new String(Base64.encode( message.getBytes()));
			}
	
			logger.debug("formed payReq - " + payReq, this.getClass());
			return payReq;
			
		} catch( TransactionException te ) {
			logger.error(te.getErrorDetail(), this.getClass());
			logger.error(te.getErrorMessage(), this.getClass());
			logger.error(te, this.getClass());
			return "";
		}
	}
	
	/**
	 * This API is used to form ACKreq from TxnAck bean
	 * 
	 * @param ta - transaction acknowledgement
	 * @return ACKreq
	 */
	public String formAck( TxnAck ta) {
		try {
			logger.debug("-- Forming ack", this.getClass());
			String message = ta.deflat();
			
			String sAck;
			if( NETSConfig.get("usePGP").equalsIgnoreCase("true") ) {
				logger.debug("Using openPGP ", this.getClass());
				sAck = PGPHelper.signAndEncrypt(message, keyPassword);
			} else {
				logger.debug("Not using openPGP", this.getClass());
				sAck = new String(Base64.encode( message.getBytes()));
			}
	
			logger.debug("formed ack - " + sAck, this.getClass());
			return sAck;
			
		} catch( TransactionException te ) {
			logger.error(te.getErrorDetail());
			logger.error(te.getErrorMessage());
			logger.error(te, this.getClass());
			return "";
		}
	}
	
	
	/**
	 * This API is used to send "NETS transaction ref number" parameter for querying the transaction.
	 * @param txnRef : NETS transaction ref num
	 * @return Message string
	 */
	public String queryTxnStatus( String txnRef ) {
		HashMap map = new HashMap();
		map.put( "nets_txn_ref", txnRef );
		
		String res = HttpClient.sendAndReceive(NETSConfig.get("queryURL"), map);
		
		return res;
	}	

	/**
	 * This API is used to send "merch_txn_ref" and "mid" parameter for querying the transaction.
	 * @param mid : Mid of merchant
	 * @param merchTxnRef : merchants unique transacation ref number
	 * @return Message string
	 */
	public String queryTxnStatus( String mid, String merchTxnRef ) {
		HashMap map = new HashMap();
		map.put( "mid", mid);
		map.put( "merch_txn_ref", merchTxnRef );
		
		String res = HttpClient.sendAndReceive(NETSConfig.get("queryURL"), map);
				
		return res;
	}


	/**
	 * Facade method to handle payment using NETS
	 * @param req : transaction request bean 
	 * @return TxnRes : Transation response bean
	 */
	public TxnRes doPayment( TxnReq req ) {
		
		TxnRes res = null;
		
		String payReq = formPayReq(req);
		if (payReq.equals("")) {
			return res;
		}
		HashMap map = new HashMap();
		map.put("message", payReq);
		
		String response = HttpClient.sendAndReceive(NETSConfig.get("payURL"),map);
		if( response != null && !response.equals("")) {
			res = unpackResponse(response);
		}
			
		
		return res;
	}
	
	/**
	 * This API is used to parse response string and return appropriate TxnRes object
	 * @param response
	 * @return TxnRes
	 */
	public TxnRes unpackResponse( String response ) {
		try {
			logger.debug("-- Unpacking Response - " + response, this.getClass());
		
			String sRes;
			if( NETSConfig.get("usePGP").equalsIgnoreCase("true") ) {
				logger.debug("Using openPGP ", this.getClass());
				sRes = PGPHelper.decryptAndVerify(response, keyPassword);
				
			} else {
				logger.debug("Not using openPGP", this.getClass());
				byte[] bRes = Base64.decode(response);
				sRes = (bRes==null)?"":new String(bRes);	
			}
		
			logger.debug("got message in plain - " + sRes, this.getClass());
			TxnRes res = TxnRes.build(sRes);
			return res;
		
		} catch( TransactionException te) {
			logger.error(te.getErrorDetail());
			logger.error(te.getErrorMessage());
			logger.error(te, this.getClass());
			return null;
		}
	}
	
	/**
	 * API for unpacking notification.
	 * @param notification
	 * @return TxnNotify
	 */
	public TxnNotify unpackNotification( String notification ) {
		try {
			logger.debug("-- Unpacking Notification", this.getClass());
		
			String sNotify;
			if( NETSConfig.get("usePGP").equalsIgnoreCase("true") ) {
				logger.debug("Using openPGP ", this.getClass());
				sNotify = PGPHelper.decryptAndVerify(notification, keyPassword);
				
			} else {
				logger.debug("Not using openPGP", this.getClass());
				byte[] bRes = Base64.decode(notification);
				sNotify = (bRes==null)?"":new String(bRes);	
			}
			
			logger.debug("got message in plain - " + sNotify, this.getClass());
			TxnNotify res = TxnNotify.build(sNotify);
			return res;
		
		} catch( TransactionException te) {
			logger.error(te.getErrorDetail());
			logger.error(te.getErrorMessage());
			logger.error(te, this.getClass());
			return null;
		}
	}
	
	public String getKeyPassword() {
		return keyPassword;
	}
	
	public void setKeyPassword( String keyPassword ) {
		this.keyPassword = keyPassword;
	}
}
