/*
 * Swing window that collects a user ID, key pass, expiry date and output directory, then calls
 * PGPKeyGenerator.generateKey to write a public and a private key file. Key and focus listeners on
 * the three input fields update flags, and fireCheckCanGenerate enables Generate only while all
 * three flags are true. On Generate, the expiry text is parsed as dd/MM/yyyy and the key pass must
 * pass isPasswordStrong. Then a timestamp prefix inside the chosen directory names both files. At
 * start-up, the user.type property from config/gpg.properties picks the default expiry: three
 * years ahead and editable for "nets", or one year ahead and disabled otherwise.
 */
package com.lormeza.enets2.transaction.util;

import cryptix.jce.provider.CryptixCrypto;
import cryptix.openpgp.provider.CryptixOpenPGP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PGPGeneratorApp extends JFrame{
	private JPanel FileManagementView;
	private JPanel InformationInputView;
	private JTextField txtSelectedOutputDirectoryName;
	private JButton btnOutputDirectoryChooserPopoUp;
	private JLabel lblUserid;
	private JLabel lblPasskey;
	private JFileChooser OutputDirectory;
	private JLabel lblExpiryDate;
	JTextField txtExpiryDate;
	JPasswordField txtPasskey;
	JTextField txtUserid;
	private JButton btnGenerate;
	private JPanel ActionPane;
	private JLabel lblOutputDirectory;
	
	/**
	 * Set only when the Browse dialog is approved; Generate builds both output paths from its
	 * absolute path.
	 */
	private File selectedDirectory = null;
	
	boolean isUseridKeyed = false;
	boolean isKeyPassKeyed = false;
	/**
	 * Starts true because initGUI fills the expiry field with a default date, so only the user ID
	 * and key pass must be typed before Generate can be enabled.
	 */
	boolean isExpiryDateKeyed = true;
	/**
	 * Static and shared; it writes day, month, year, hour, minute and second as 14 digits with no
	 * separators, so the file prefix changes once per second.
	 */
	private static SimpleDateFormat dateParser = new SimpleDateFormat("ddMMyyyyHHmmss");
	/**
	 * Overwritten on each Generate click and read again to build the success message, so the two
	 * must stay in step.
	 */
	private static String generatedPGPKeyFileName = null;
	
	final String DATE_FORMAT = "dd/MM/yyyy";
	private String UserType = null;
	
	public static void main(String[] args) {
		
		// Registering the providers before any key generation lets the name-based getInstance
		// lookups in PGPKeyGenerator find the OpenPGP algorithms.
		Security.addProvider(new CryptixCrypto());
		Security.addProvider(new CryptixOpenPGP());
		
		PGPGeneratorApp RootView = new PGPGeneratorApp();
		RootView.setVisible(true);
		RootView.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
	}
	
	public PGPGeneratorApp(){
		initGUI();
	}
	
	/**
	 * Builds three panels in the North, South and Center regions. The two outer panels with input
	 * fields use null layouts, so every child needs explicit bounds. Any exception here is only
	 * printed, leaving a partly built window.
	 */
	private void initGUI(){
		try{
			setTitle("PGP Certificate Generator v1.2");
			{
				FileManagementView = new JPanel();
				getContentPane().add(FileManagementView, "North");
				FileManagementView.setMinimumSize(new java.awt.Dimension(10, 100));
				FileManagementView.setPreferredSize(new java.awt.Dimension(392, 73));
				FileManagementView.setBorder(BorderFactory.createTitledBorder("Select Directory"));
				FileManagementView.setLayout(null);
				{
					txtSelectedOutputDirectoryName = new JTextField();
					FileManagementView.add(txtSelectedOutputDirectoryName);
					txtSelectedOutputDirectoryName.setBounds(140, 28, 168, 21);
				}
				{
					lblOutputDirectory = new JLabel();
					FileManagementView.add(lblOutputDirectory);
					lblOutputDirectory.setText("Selected Directory");
					lblOutputDirectory.setBounds(14, 24, 112, 28);
				}
				{
					btnOutputDirectoryChooserPopoUp = new JButton();
					FileManagementView.add(btnOutputDirectoryChooserPopoUp);
					btnOutputDirectoryChooserPopoUp.setText("Browse");
					btnOutputDirectoryChooserPopoUp.setBounds(315, 24, 84, 28);
					btnOutputDirectoryChooserPopoUp.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JFileChooser fc = new JFileChooser();
							fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							// Cancelling or closing the dialog leaves the earlier selection and
							// the text field unchanged.
							if (fc.showDialog(PGPGeneratorApp.this, "Select") != JFileChooser.APPROVE_OPTION) {
								return;
							}
							selectedDirectory = fc.getSelectedFile();
							// The text field only mirrors the choice; text typed into it is never
							// read back, because Generate uses selectedDirectory.
							txtSelectedOutputDirectoryName.setText(selectedDirectory.getAbsolutePath());
						}
					});
				}
			}
			{
				ActionPane = new JPanel();
				getContentPane().add(ActionPane, "South");
				ActionPane.setPreferredSize(new java.awt.Dimension(392, 47));
				{
					btnGenerate = new JButton();
					ActionPane.add(btnGenerate);
					btnGenerate.setText("Generate");
					// Stays disabled until fireCheckCanGenerate sees all three input flags set.
					btnGenerate.setEnabled(false);
					btnGenerate.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Date expirationDate = null;
							// SimpleDateFormat is lenient by default, so a day of 32 rolls into
							// the next month instead of failing. Text after a valid date is
							// ignored by parse.
							SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
							
							try {
								 expirationDate = sdf.parse(txtExpiryDate.getText());
								 
							} catch (Exception e1) {
								JOptionPane.showMessageDialog(PGPGeneratorApp.this,"Please enter the expiry date in the correct format i.e. dd/MM/yyyy");
								return;
							}
							
							// check if password is strong
					    	if (!isPasswordStrong(String.valueOf(txtPasskey.getPassword())))
					    	{
					    		// isPasswordStrong has already shown the reasons in a dialog, so
					    		// this only stops.
					    		return;
					    	}
					    	
							// writeKeys appends -pub.pgp.asc and -priv.pgp.asc to this prefix,
							// which matches the two paths listed in the success message below.
							generatedPGPKeyFileName = dateParser.format(Calendar.getInstance().getTime());
							try {
								PGPKeyGenerator.generateKey(
									txtUserid.getText(),
									String.valueOf(txtPasskey.getPassword()),
									expirationDate,
									selectedDirectory.getAbsolutePath() + "/" + generatedPGPKeyFileName
								);
							} catch (Exception e1) {
								// Any failure inside generateKey reaches here as a
								// TransactionException, and its message is shown before the
								// handler returns without a success dialog.
								JOptionPane.showMessageDialog(PGPGeneratorApp.this,e1.getMessage());
								return;
							}
							
							
							StringBuffer msg = new StringBuffer();
							msg.append("The following PGP Keys are generated:\n");
							msg.append("Private key : ");
							msg.append(selectedDirectory.getAbsolutePath());
							msg.append("/").append(generatedPGPKeyFileName).append("-priv.pgp.asc");
							msg.append("\n Public key : ");
							msg.append(selectedDirectory.getAbsolutePath());
							msg.append("/").append(generatedPGPKeyFileName).append("-pub.pgp.asc");
							
							JOptionPane.showMessageDialog(PGPGeneratorApp.this, msg.toString());
						}
					});
				}
			}
			{
				InformationInputView = new JPanel();
				getContentPane().add(InformationInputView, "Center");
				InformationInputView.setLayout(null);
				InformationInputView.setBorder(BorderFactory.createTitledBorder("Certificate Information"));
				{
					txtUserid = new JTextField();
					InformationInputView.add(txtUserid);
					txtUserid.setBounds(140, 28, 140, 21);
					txtUserid.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							// Because of trim, a user ID made only of spaces counts as not
							// entered.
							if (txtUserid.getText().trim().length() == 0){
								isUseridKeyed = false;
							}
							else{
								isUseridKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
					// Repeats the key check when focus leaves, so changes not made by typing still
					// update the flag.
					txtUserid.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							if (txtUserid.getText().trim().length() == 0){
								isUseridKeyed = false;
							}
							else{
								isUseridKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
				}
				{
					txtPasskey = new JPasswordField();
					InformationInputView.add(txtPasskey);
					txtPasskey.setBounds(140, 70, 140, 21);
					txtPasskey.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							// The key pass is not trimmed, so spaces alone count as entered;
							// strength is checked only on Generate.
							if (txtPasskey.getPassword().length == 0){
								isKeyPassKeyed = false;
							}
							else{
								isKeyPassKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
					txtPasskey.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							if (txtPasskey.getPassword().length == 0){
								isKeyPassKeyed = false;
							}
							else{
								isKeyPassKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
				}
				{
					lblUserid = new JLabel();
					InformationInputView.add(lblUserid);
					lblUserid.setText("User ID");
					lblUserid.setBounds(21, 23, 91, 28);
				}
				{
					lblPasskey = new JLabel();
					InformationInputView.add(lblPasskey);
					lblPasskey.setText("Key Pass");
					lblPasskey.setBounds(21, 62, 91, 28);
					{
						OutputDirectory = new JFileChooser();
						lblPasskey.add(OutputDirectory);
					}
				}
				{
					txtExpiryDate = new JTextField();
					InformationInputView.add(txtExpiryDate);
					txtExpiryDate.setBounds(140, 105, 140, 21);
					txtExpiryDate.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							// Only emptiness is tracked here; the date format is checked when
							// Generate is clicked.
							if (txtExpiryDate.getText().length()==0){
								isExpiryDateKeyed = false;
							}else{
								isExpiryDateKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
					txtExpiryDate.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							if (txtExpiryDate.getText().length()==0){
								isExpiryDateKeyed = false;
							}else{
								isExpiryDateKeyed = true;
							}
							fireCheckCanGenerate();
						}
					});
				}
				{
					lblExpiryDate = new JLabel();
					InformationInputView.add(lblExpiryDate);
					lblExpiryDate.setText("Expiry Date");
					lblExpiryDate.setBounds(21, 100, 91, 28);
				}
			}
			
			this.setSize(452, 300);
			this.setResizable(false);
			// getUserType returns null if the file or property is missing. toLowerCase then throws
			// NullPointerException, which the catch below turns into a message and an exit.
			UserType = getUserType();
			try {
			if (UserType.toLowerCase().equals("nets")) {
				txtExpiryDate.setText("");
				txtExpiryDate.setText(addYear(3)); 
			} else 
			{
				// Makes the one-year default fixed for users who are not "nets". isExpiryDateKeyed
				// stays true because the field is filled.
				txtExpiryDate.disable();
				txtExpiryDate.setText(addYear(1)); 
			}
			} catch(NullPointerException np) {
				JOptionPane.showMessageDialog(PGPGeneratorApp.this, "Cannot continue, property file not found.");
				System.exit(0);
			}

		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called by every input listener after it updates its flag, so the button state always follows
	 * the latest three flags.
	 */
	final void fireCheckCanGenerate(){
		if (isUseridKeyed && isExpiryDateKeyed && isKeyPassKeyed){
			btnGenerate.setEnabled(true);
		}
		else{
			btnGenerate.setEnabled(false);
		}
	}
	
	/**
	 * Adds n years to the current date and time. If the target month is shorter, the calendar
	 * clamps the day, so a leap day becomes the 28th in a non-leap year.
	 */
	private String addYear(int n)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar cal = new GregorianCalendar();
		cal.add(cal.YEAR, n);
		return sdf.format(cal.getTime());		
	}
	
	/**
	 * The path is relative to the working directory. A load failure is swallowed and leaves props
	 * empty, so the lookup returns null.
	 */
	private String getUserType()
	{
		Properties props=new Properties();
		  try {
			  props.load(new FileInputStream(System.getProperty("user.dir") + "/config/gpg.properties"));
		   } catch (IOException ioex){   }
		   
		   return props.getProperty("user.type");
	}
	
	// returns true if the password is at least 8 characters long and contains all four categories:
	// lowercase characters, uppercase characters, numeric characters and symbols
	private boolean isPasswordStrong(String password)
	{
		// Every failed rule is collected instead of stopping at the first. For example, "abc"
		// fails length, uppercase, numeric and symbol, which gives lines [1] to [4] and leaves
		// errorNumber at 5.
		StringBuffer errors = new StringBuffer();
		// Used inside a regex character class, where none of these characters is special, so each
		// one matches literally.
		String allowedSymbols = "!@_#$%";
		// Also serves as the failure count: it stays 1 only when every check passes.
		int errorNumber=1; // number of the next error
		int minLength = 8; // minimum number of characters
		
		// minimum length check
		if (password.length() < minLength) {
			errors.append("[" + errorNumber + "] " + "must be at least " + minLength + " characters long. \n");
			errorNumber++;
		}
		
		// check for lower case alphabets
		if ( ! Pattern.compile("[a-z]").matcher(password).find() ) {
			errors.append("[" + errorNumber + "] " + "must contain at least 1 lowercase alpha character. \n");
			errorNumber++;
		}
		
		// uppercase check
		if ( ! Pattern.compile("[A-Z]").matcher(password).find() ) {
			errors.append("[" + errorNumber + "] " + "must contain at least 1 uppercase alpha character. \n");
			errorNumber++;
		}
		
		// numeric check
		if ( ! Pattern.compile("[0-9]").matcher(password).find() ) {
			errors.append("[" + errorNumber + "] " + "must contain at least 1 numeric character. \n");
			errorNumber++;
		}
		
		// this check fails if the password doesn't contain any of the characters present in allowedSymbols
		// i.e. password must contain a character in allowedSymbols.
		if ( ! Pattern.compile("[" + allowedSymbols + "]").matcher(password).find() ) {
			errors.append("[" + errorNumber + "] " + "must contain at least 1 symbol from this list [" + allowedSymbols + "]. \n");
			errorNumber++;
		}


		// display the errors if any
		if (errorNumber != 1) {
			// Lists every numbered reason at once so the user can correct them all in one try.
			JOptionPane.showMessageDialog(PGPGeneratorApp.this, "Key pass is not strong enough due to, key pass: \n" + errors.toString());
			return false;
		}

		return true;
	}
	
}
