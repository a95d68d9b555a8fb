/*
 * An immutable holder for one contact's id, display name and photo URIs, all set once by the
 * constructor. Any of them may be null, since nothing checks them.
 */
package com.quataro.tkozove.model;

/**
 * A contact found on the phone by its number, as WhoCallsTask.checkContacts reads it.
 */
public class PhoneContact {

    private String id;
    private String contactName;
    private String photoThumbUri;
    private String photoUri;

    public PhoneContact(String id, String contactName, String photoThumbUri, String photoUri) {
        this.id = id;
        this.contactName = contactName;
        this.photoThumbUri = photoThumbUri;
        this.photoUri = photoUri;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
