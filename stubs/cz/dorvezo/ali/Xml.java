// Stand-in for the softphone SDK's XML document: parses a stream into a DOM.
package cz.dorvezo.ali;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class Xml
{
	private final Element mRoot;

	private Xml(Element root)
	{
		mRoot = root;
	}

	public static Xml parse(InputStream stream) throws Exception
	{
		try (InputStream input = stream) {
			return new Xml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement());
		}
	}

	public Element getRoot()
	{
		return mRoot;
	}
}
