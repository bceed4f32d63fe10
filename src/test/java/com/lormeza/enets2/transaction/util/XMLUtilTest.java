/*
 * Checks XMLUtil's parsing from text and from a stream, its deflat writer, and TransactionError's
 * lookup of messages by code, including the code and message that malformed XML produces.
 */
package com.lormeza.enets2.transaction.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;

import java.io.ByteArrayInputStream;

import org.dom4j.Element;
import org.junit.Test;

public class XMLUtilTest {

	@Test
	public void buildsParsesAndDeflates() throws Exception {
		Element root = XMLUtil.build("<TxnAck><mid>1001</mid><ref a=\"x\">N-1</ref></TxnAck>");
		assertEquals("1001", root.elementText("mid"));
		assertEquals("TxnAck", XMLUtil.parseWithSAX(new ByteArrayInputStream("<TxnAck/>".getBytes())).getName());
		StringBuffer sb = new StringBuffer();
		XMLUtil.deflat(root, sb);
		// deflat drops attributes: ref's attribute a is missing from the output.
		assertEquals("<TxnAck><mid>1001</mid><ref>N-1</ref></TxnAck>", sb.toString());

		sb.setLength(0);
		XMLUtil.deflat(XMLUtil.build("<m><name>Tom &amp; Jerry &lt;Ltd&gt;</name></m>"), sb);
		// Escaped characters survive a round trip: the written text parses back to the same
		// string.
		assertEquals("Tom & Jerry <Ltd>", XMLUtil.build(sb.toString()).elementText("name"));
	}

	@Test
	public void malformedXmlGivesXmlUtilityError() {
		TransactionException e = assertThrows(TransactionException.class, () -> XMLUtil.build("<TxnAck><mid>"));
		assertEquals("XML Utility Error", e.getErrorMessage());
		// Malformed XML gives code -1109 at the start of the message.
		assertTrue(e.getMessage(), e.getMessage().startsWith("-1109 XML Utility Error: "));
	}

	@Test
	public void errorMessagesByCode() {
		assertEquals("Unable to Verify Signature With PGP", TransactionError.getErrorMessage(TransactionError.PGP_VERIFY_ERROR));
		// A code with no entry gives null, whereas text that is not a code gives an empty string.
		assertNull(TransactionError.getErrorMessage("-1"));
		assertEquals("", TransactionError.getErrorMessage("not a code"));
	}
}
