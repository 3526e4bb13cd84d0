/*
 * Keeps a registry of HLAClass objects, each findable by insertion index, by ObjectClassHandle, or
 * by class ID. add stores the class in one list and three hash maps under the object lock. Each
 * get or indexOf reads one of them and throws IllegalArgumentException when nothing matches.
 * indexOf(ObjectClassHandle) resolves the handle first and then the index.
 */
package norvanex.hla;

import hla.rti1516.ObjectClassHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLAClasses
{
private List<HLAClass> indexList;
private Map<HLAClass,Integer> indexMap;
private Map<ObjectClassHandle,HLAClass> handleMap;
private Map<String,HLAClass> nameMap;
	
public HLAClasses(){
	indexList = new ArrayList<HLAClass>();
	indexMap = new HashMap<HLAClass,Integer>();
	handleMap = new HashMap<ObjectClassHandle,HLAClass>();
	nameMap = new HashMap<String,HLAClass>();
}

/**
 * Returns the list size before adding. A second class with the same ID or handle overwrites that
 * map entry, and the older class then stays reachable only by its index.
 */
public synchronized int add(HLAClass cls){
	int index = indexList.size();

	// indexList access by index
	indexList.add(cls);

	// indexMap access by HLAClass
	indexMap.put(cls, new Integer(index));

	// handleMap access by ObjectClassHandle
	handleMap.put(cls.getClassHandle(),cls);

	// nameMap access by String
	nameMap.put(cls.getID(),cls);

	return indexList.size()-1;
}

public synchronized HLAClass get(int indx){
	if(indx >= 0 && indx < indexList.size()){
		return indexList.get(indx);
	}
	throw new IllegalArgumentException("Illegal classHandle " + indx);
}

public synchronized HLAClass get(ObjectClassHandle handle){
	HLAClass cls = handleMap.get(handle);
	if(cls == null){
		throw new IllegalArgumentException("No known class for this handle " + handle);
	}
	return cls;
}

/**
 * Classes are keyed by ID alone, while attributes also need the class ID to form their key.
 */
public synchronized HLAClass get(String name){
	HLAClass cls = nameMap.get(name);
	if(cls == null){
		throw new IllegalArgumentException("Class name " + name + " not found");
	}
	return cls;
}

public synchronized int indexOf(HLAClass cls){
	Integer indx = indexMap.get(cls);
	if(indx == null){
		throw new IllegalArgumentException("Unknown HLAClass " + cls.getID());
	}
	return indx.intValue();
}

public synchronized int indexOf(ObjectClassHandle handle){
	HLAClass cls = get(handle);
	return indexOf(cls);
}

public synchronized int size(){
	return indexList.size();
}
}
