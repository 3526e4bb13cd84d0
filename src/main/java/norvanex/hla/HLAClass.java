/*
 * Holds an object class's ID, RTI class handle, publish and subscribe flags and its attribute
 * list. getLogItem lazily builds a LogItems.Cls that describes the class for the log file.
 */
package norvanex.hla;

import hla.rti1516.ObjectClassHandle;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.log.LogItems;

public class HLAClass
{
private final String id;
private final ObjectClassHandle classHandle;
private boolean published;
private boolean subscribed;
private final List<HLAAttribute> attributeList;
/**
 * Marked transient, so Java serialization leaves it out; getLogItem rebuilds it on demand.
 */
private transient LogItems.Cls logItem;
	
public HLAClass(String id, ObjectClassHandle classHandle){
	this.id = id;
	this.classHandle = classHandle;
	attributeList = new ArrayList<HLAAttribute>();
}

public String getID(){
	return id;
}

public ObjectClassHandle getClassHandle(){
	return classHandle;
}

/**
 * Returns the live list, not a copy, so changes made by callers alter this class's attributes.
 */
public List<HLAAttribute> getClassAttributes(){
	return attributeList;
}

public void setSubscribed(boolean subscribed){
	this.subscribed = subscribed;
}

public boolean isSubscribed(){
	return subscribed;
}

public void setPublished(boolean published){
	this.published = published;
}

public boolean isPublished(){
	return published;
}

public void addAttribute(HLAAttribute attribute){
	attributeList.add(attribute);
}

/**
 * Built once, from the attributes present at the first call; attributes added afterwards are not
 * in the cached item.
 */
public LogItems.Cls getLogItem(){
	if(logItem == null)
	{
		// The array follows attributeList order, so the log item lists attributes in the order
		// addAttribute received them.
		LogItems.Attr[] attr = new LogItems.Attr[attributeList.size()];
		for(int ai = 0; ai < attributeList.size(); ++ai)
		{
			HLAAttribute hlaAttrib = attributeList.get(ai);
			attr[ai] = hlaAttrib.getLogItem();
		}
		logItem = new LogItems.Cls(getID(), attr);
	}
	return logItem;
}
}
