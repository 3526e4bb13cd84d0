/*
 * Part of the stand-in HLA RTI (no registry serves an IEEE 1516 RTI): the object classes and
 * attributes of a federation, read from the IEEE 1516 OMT XML file (FOM) given at create. Class names
 * are the dotted paths below HLAobjectRoot (e.g. "MOP.Body"); handles are numbered in file order, so
 * they are the same in every process.
 */
package standin.rti;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Fom {

	static final class ObjectClass {
		final int handle;
		final String name;
		final ObjectClass parent;
		final Map<String, Integer> attributes = new LinkedHashMap<>();

		ObjectClass(int handle, String name, ObjectClass parent) {
			this.handle = handle;
			this.name = name;
			this.parent = parent;
		}

		/** The handle of the named attribute of this class or a class above it, or null. */
		Integer attribute(String attributeName) {
			for (ObjectClass c = this; c != null; c = c.parent)
				if (c.attributes.containsKey(attributeName)) return c.attributes.get(attributeName);
			return null;
		}

		boolean hasAttribute(int attributeHandle) {
			for (ObjectClass c = this; c != null; c = c.parent)
				if (c.attributes.containsValue(attributeHandle)) return true;
			return false;
		}

		String attributeName(int attributeHandle) {
			for (ObjectClass c = this; c != null; c = c.parent)
				for (Map.Entry<String, Integer> e : c.attributes.entrySet())
					if (e.getValue() == attributeHandle) return e.getKey();
			return null;
		}
	}

	private final List<ObjectClass> classes = new ArrayList<>();
	private final Map<String, ObjectClass> byName = new HashMap<>();
	private int nextAttribute = 1;

	static Fom parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A DOCTYPE line may name the OMT DTD; it is not fetched.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Fom fom = new Fom();
		// Only the object classes and their attribute names are read. An RTI also takes the
		// interaction classes, data types and each attribute's transportation and order from the
		// FOM.
		for (Element objects : children(root, "objects"))
			for (Element cls : children(objects, "objectClass"))
				fom.read(cls, null);
		if (fom.classes.isEmpty()) throw new IllegalArgumentException("no object classes in the FOM");
		return fom;
	}

	private void read(Element element, ObjectClass parent) {
		String simple = name(element);
		ObjectClass cls = null;
		// HLAobjectRoot itself is no class of its own here: names start below it.
		if (!(parent == null && simple.equals("HLAobjectRoot"))) {
			cls = addClass(parent == null ? simple : parent.name + "." + simple, parent);
			for (Element attribute : children(element, "attribute"))
				cls.attributes.put(name(attribute), nextAttribute++);
		}
		for (Element child : children(element, "objectClass"))
			read(child, cls);
	}

	ObjectClass addClass(String dottedName, ObjectClass parent, String... attributeNames) {
		ObjectClass cls = new ObjectClass(classes.size() + 1, dottedName, parent);
		classes.add(cls);
		byName.put(dottedName, cls);
		for (String a : attributeNames) cls.attributes.put(a, nextAttribute++);
		return cls;
	}

	/** Accepts the name with or without the leading "HLAobjectRoot.". */
	ObjectClass get(String name) {
		if (name.startsWith("HLAobjectRoot.")) name = name.substring("HLAobjectRoot.".length());
		return byName.get(name);
	}

	ObjectClass get(int handle) {
		return handle >= 1 && handle <= classes.size() ? classes.get(handle - 1) : null;
	}

	/** The class name comes from a "name" attribute or from a "name" child element. */
	private static String name(Element element) {
		if (element.hasAttribute("name")) return element.getAttribute("name").trim();
		for (Element n : children(element, "name")) return n.getTextContent().trim();
		throw new IllegalArgumentException("<" + element.getTagName() + "> without a name");
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String t = ((Element) n).getTagName();
				if (t.substring(t.indexOf(':') + 1).equals(tag)) out.add((Element) n);
			}
		}
		return out;
	}
}
