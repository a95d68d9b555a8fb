/*
 * Root object of the XML database file, holding the calls as an element list plus a version
 * attribute.
 */
package com.quataro.tkozove.model;

import com.quataro.tkozove.Constants;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class CallInstanceList {

    @ElementList
    private List<CallInstance> list;
    @Attribute
    private String version; //set to application version

    public CallInstanceList() {
        // A new list carries the current application version, while a list read from a file takes
        // the version stored there.
        list = new ArrayList<>();
        version = Constants.APPLICATION_VERSION;
    }

    public String getVersion(){
        return version;
    }

    public void Clear() {
        list.clear();
    }

    public void Add(CallInstance p) {
        list.add(p);
    }

    public void Remove(CallInstance p) {
        list.remove(p);
    }

    public void InsertAtTop(CallInstance p) {
        list.add(0, p);
    }

    /**
     * Returns the live list, so sorting it or adding to it changes this object.
     */
    public List<CallInstance> getCalls() {
        return list;
    }
}
