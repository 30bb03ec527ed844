/*
 * Declares a final SAXException subtype that adds no members of its own.
 */
package com.welmedor.catalog;

import org.xml.sax.SAXException;

public final class XmlImportException extends SAXException {

}
