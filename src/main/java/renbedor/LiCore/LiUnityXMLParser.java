package renbedor.LiCore;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the plist of RenbedorConfig.xml: its dict's keys with their string, integer, real, true or false values
 */
class LiUnityXMLParser {

	static Map<String, String> parsePlist(Document dom) {
		Map<String, String> map = new HashMap<String, String>();
		Node dict = dom.getElementsByTagName("dict").item(0);
		String key = null;
		for (Node node = dict == null ? null : dict.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String tag = node.getNodeName();
			if (tag.equals("key")) {
				key = node.getTextContent().trim();
			} else if (key != null) {
				map.put(key, tag.equals("true") || tag.equals("false") ? tag : node.getTextContent().trim());
				key = null;
			}
		}
		return map;
	}
}
