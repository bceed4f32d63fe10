package com.lormeza.enets2.transaction.umapi;

import com.lormeza.enets2.transaction.util.Encryptor;
import com.lormeza.enets2.transaction.util.XMLUtil;

import org.dom4j.Element;

/**
 * This is Configuration class.
 * This class can be used to load endpoint of the services for accessing NETS and other crypto settings. 
 * 
 *
 */
public class NETSConfig {
	/** Keeps the config file name */
	private static String configFile = "NETSConfig.xml";
	
	/** keeps the root dom element of the xml */
	private static Element eConfig;


	static {
		
		try {
			System.out.println("in netsconfig.java ...");
			eConfig = XMLUtil.parseWithSAX( Thread.currentThread().getContextClassLoader().getResourceAsStream(configFile) );
			
			String encryption = (get("encryption")==null)? "":get("encryption");
			
			//decrypt passwords, if any
			if(encryption.equalsIgnoreCase("true")){
				
				//decrypt the merchant key password
				String password = get("merchKeyPass");
				if( password!=null && !password.equals("") ) {
					new Encryptor();
					System.out.println("1");
					password = Encryptor.decryptMessage(password);
					System.out.println("2");
					eConfig.element("merchKeyPass").setText(password);
				}
				System.out.println("3");
				//decrypt proxy password (if any)
				password = get("proxyPassword");
				if( password!= null && !password.equals("") ) {
					new Encryptor();
					password = Encryptor.decryptMessage( password );
					System.out.println("4");
					eConfig.element("proxyPassword").setText( password );
				
				}
				System.out.println("5");
			}
			
			
						
		} catch( Exception e ) {
			System.out.println("Error initiating NETSConfig...");
			e.printStackTrace();
		}
	}


	
	
	/**
	 * <p>getter</p>
	 * <p>This method is used to read the configuration parameters from the file NETSConfig.xml.</p>
	 * 
	 * @param param : parameter name
	 * @return String : parmeter value
	 */
	public static String get(String param) {
		return eConfig.elementTextTrim(param);
	}


}
