/*
 * Keeps a registry of HLAAttribute objects so each one can be found by its insertion index, by its
 * AttributeHandle, or by the pair of owning class and attribute ID. add writes the same attribute
 * into one list and three hash maps under the object lock. Each lookup reads only one of these and
 * throws IllegalArgumentException when nothing matches. indexOf(AttributeHandle) chains the handle
 * lookup with the index lookup.
 */
package norvanex.hla;

import hla.rti1516.AttributeHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLAAttributes
{
private final List<HLAAttribute> indexList;
private final Map<HLAAttribute,Integer> indexMap;
private final Map<AttributeHandle,HLAAttribute> handleMap;
private final Map<String,HLAAttribute> nameMap;

public HLAAttributes(){
	indexList = new ArrayList<HLAAttribute>();
	indexMap = new HashMap<HLAAttribute,Integer>();
	handleMap = new HashMap<AttributeHandle,HLAAttribute>();
	nameMap = new HashMap<String,HLAAttribute>();
}

/**
 * The returned index is the list size before adding, so the first attribute gets 0. Adding the
 * same attribute again appends a second list entry and overwrites the map entries, so indexMap
 * then reports the later index while the earlier slot stays in the list.
 */
public synchronized int add(HLAAttribute attr){
	int index = indexList.size();

	// indexList access by index
	indexList.add(attr);

	// indexMap access by HLAAttribute
	indexMap.put(attr, new Integer(index));

	// handleMap access by AttributeHandle
	handleMap.put(attr.getAttributeHandle(),attr);

	// nameMap access by String
	nameMap.put(key(attr.getHLAClass(),attr.getID()),attr);

	return indexList.size()-1;
}

public synchronized HLAAttribute get(int indx){
	if(indx >= 0 && indx < indexList.size()){
		return indexList.get(indx);
	}
	throw new IllegalArgumentException("Illegal attributeHandle " + indx);
}

public synchronized HLAAttribute get(AttributeHandle handle){
	HLAAttribute attr = handleMap.get(handle);
	if(attr == null){
		throw new IllegalArgumentException("No known attribute for this handle " + handle);
	}
	return attr;
}

public synchronized HLAAttribute get(HLAClass cls, String name){
	HLAAttribute attr = nameMap.get(key(cls,name));
	if(attr == null){
		throw new IllegalArgumentException("Attribute " + name + " not found");
	}
	return attr;
}

public synchronized int indexOf(HLAAttribute attr){
	Integer indx = indexMap.get(attr);
	if(indx == null){
		throw new IllegalArgumentException("Unknown HLAAttribute " + attr.getID());
	}
	return indx.intValue();
}

public synchronized int indexOf(AttributeHandle handle){
	HLAAttribute attr = get(handle);
	return indexOf(attr);
}

public synchronized int size(){
	return indexList.size();
}

/**
 * Joins attribute name and class ID with a separator, for example name "speed" in class "Car"
 * gives "speed_@_Car". Equal attribute names in different classes therefore get different keys.
 */
private String key(HLAClass cls, String attributeName){
	StringBuffer sb = new StringBuffer(attributeName);
	sb.append("_@_");
	sb.append(cls.getID());
	return sb.toString();
}

}
