/*
 * One logged call as stored in the XML database. Simple XML maps the index to an attribute and the
 * other fields to elements, where Telephone and Datum are required and the rest may be absent.
 */
package com.quataro.tkozove.model;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class CallInstance {

    public CallInstance() { //for xml serializer only
    }

    /**
     * Creates a new entry with a random UUID string as its index and the current time as Datum;
     * the image URI starts null and is set later through setContactImageUri.
     */
    public CallInstance(String name, String address, String telephoneNumber) {

        //generate an index
        index = GUID.Random();

        Name = name;
        Address = address;
        Telephone = telephoneNumber;
        Datum = new Date();
        ContactImageUri = null;
    }

    @Attribute
    private String index;
    @Element(required = false)
    private String ContactImageUri;
    @Element(required = false)
    private String Name;
    @Element
    private String Telephone;
    @Element(required = false)
    private String Address;
    @Element
    private Date Datum;

    public String getName() {
        return Name;
    }
    public String getAddress() {
        return Address;
    }

    public String getTelephone() {
        return Telephone;
    }

    public Date getDatum() {
        return Datum;
    }


    public String getId() {
        return index;
    }

    public String getContactImageUri() {
        return ContactImageUri;
    }

    public void setContactImageUri(String contactImageUri) {
        this.ContactImageUri = contactImageUri;
    }
}
