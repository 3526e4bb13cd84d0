/*
 * Answers whether a FOM attribute is updated Static by reading the XML once into a
 * "class:attribute" map. The map is built lazily under the class lock, walking objectClass
 * elements recursively so that nested classes get dotted paths, and every later call reads the
 * same map.
 */
package norvanex.hla;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the federation object model shipped on the class path (/fom/MOP.xml) and tells how each
 * attribute is updated. Classes are named by their dotted path below HLAobjectRoot, for example
 * "MOP.Body".
 */
public class FOMInfo {

	public static final String FOM_RESOURCE = "/fom/MOP.xml";

	/** "class:attribute" to the update type (Static, Periodic or Conditional) */
	private static Map<String, String> updateTypes;

	/**
	 * True when the FOM declares the attribute's update type Static, so it is logged once rather than
	 * every step. Unknown classes and attributes are not static.
	 */
	public static boolean isStaticUpdate(String classId, String attrId) {
		return "Static".equals(getUpdateTypes().get(classId + ":" + attrId));
	}

	private static synchronized Map<String, String> getUpdateTypes() {
		if (updateTypes == null) {
			Map<String, String> types = new HashMap<String, String>();
			try (InputStream in = FOMInfo.class.getResourceAsStream(FOM_RESOURCE)) {
				// A missing resource becomes an exception, so it is reported the same way as a
				// parse failure.
				if (in == null) {
					throw new IllegalStateException("not found on the class path");
				}
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement();
				for (Element objects : children(root, "objects")) {
					for (Element cls : children(objects, "objectClass")) {
						readClass(cls, null, types);
					}
				}
			} catch (Exception ex) {
				// Any failure leaves updateTypes null, so the next call tries the load again and
				// throws again if nothing has changed.
				throw new IllegalStateException("Cannot read FOM " + FOM_RESOURCE, ex);
			}
			// Assigned only after the whole walk, so a failed load never leaves a half-filled map.
			updateTypes = types;
		}
		return updateTypes;
	}

	/**
	 * The root class HLAobjectRoot is left out of the dotted names.
	 */
	private static void readClass(Element cls, String parent, Map<String, String> types) {
		String name = text(cls, "name");
		// For example, HLAobjectRoot gives no prefix, its child MOP becomes "MOP", and MOP's child
		// Body becomes "MOP.Body".
		String path = (parent == null) ? (name.equals("HLAobjectRoot") ? null : name) : parent + "." + name;
		for (Element attribute : children(cls, "attribute")) {
			types.put(path + ":" + text(attribute, "name"), text(attribute, "updateType"));
		}
		for (Element sub : children(cls, "objectClass")) {
			readClass(sub, path, types);
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		// Direct children only; nested objectClass elements are reached by the recursion, not
		// here.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static String text(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}
}
